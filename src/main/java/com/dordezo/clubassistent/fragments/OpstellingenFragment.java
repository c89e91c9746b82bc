/*
 * Shows a group's lineups and lets the user edit and save them. `startLoading` hands off to the
 * `OpstellingLoader` task from `getContentLoader`, which gathers the playing members, the lineup
 * types and the group's base lineups in the background. On the UI thread it then wires that data
 * into the `EditOpstellingView`. Loading ends either at once when there is nothing to show, or
 * through the view's `initFinished` callback. After that, the menu items and the back key switch
 * the view between view mode and edit mode, and the hosting `GroepInfoActivity` stops paging while
 * editing.
 */
package com.dordezo.clubassistent.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dordezo.clubassistent.CustomLog;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.activities.GlobalTabsActivity;
import com.dordezo.clubassistent.activities.GroepInfoActivity;
import com.dordezo.clubassistent.layout.EditOpstellingView;
import com.dordezo.clubassistent.layout.OpstellingView;
import com.dordezo.clubassistent.model.Groep;
import com.dordezo.clubassistent.model.GroepLid;
import com.dordezo.clubassistent.model.Opstelling;
import com.dordezo.clubassistent.model.OpstellingsType;

import java.util.ArrayList;

public class OpstellingenFragment extends LoaderFragment implements
		GlobalTabsActivity.BackPressListener, EditOpstellingView.ModeChangedListener,
		OpstellingView.InitListener {

	/**
	 * Menu item ids, used both when the items are added and in the `onOptionsItemSelected` switch.
	 */
	public final static int SAVE_OPSTELLING = 100;
	public final static int EDIT_OPSTELLING = 101;

	/**
	 * Stays null until the loader finds at least one lineup, so every menu, back-press and mode
	 * method checks it for null first.
	 */
	private EditOpstellingView editOpstellingView;

	/**
	 * Only the members for which `isSpeler` is true, built in the background from `groepLeden`.
	 */
	private ArrayList<GroepLid> leden;
	private ArrayList<OpstellingsType> opstellingsTypes;
	private ArrayList<Opstelling> opstellingen;
	private ArrayList<GroepLid> groepLeden;

	private Groep team;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_opstellingen);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Bundle b = getArguments();
		// The arguments must hold `groep` and `groepLeden`; a missing `forceDownload` flag reads
		// as false.
		team = (Groep) b.getSerializable("groep");
		groepLeden = (ArrayList<GroepLid>) b.getSerializable("groepLeden");
		boolean forceDownload = b.getBoolean("forceDownload");

		// Without this call `onCreateOptionsMenu` and `onPrepareOptionsMenu` are never invoked for
		// this fragment.
		setHasOptionsMenu(true);
		startLoading(forceDownload);
	}

	@Override
	protected AsyncTask<Boolean, Void, Void> getContentLoader() {
		return new OpstellingLoader();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registers for back presses only under `GlobalTabsActivity`; `onDestroy` removes the same
		// registration.
		if (activity instanceof GlobalTabsActivity) {
			((GlobalTabsActivity) activity).addBackPressListener(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (getActivity() instanceof GlobalTabsActivity) {
			((GlobalTabsActivity) getActivity()).removeBackPressListener(this);
		}
	}

	@Override
	public boolean onBackPressed() {
		boolean handled = false;

		// Consumes the back press only while editing: unsaved edits raise the confirm dialog, and
		// an unedited view just returns to view mode; otherwise the host handles the key.
		if (editOpstellingView != null && editOpstellingView.isEditing()) {
			if (editOpstellingView.isEdited()) {
				showSaveDialog();
			} else {
				setOpstellingViewMode();
			}
			handled = true;
		}

		return handled;
	}

	@Override
	public void modeChanged() {
		// Invalidating the menu makes `onPrepareOptionsMenu` run again, so the edit and save items
		// follow the view's current mode.
		AppCompatActivity activity = (AppCompatActivity) getActivity();
		if (activity != null) {
			activity.supportInvalidateOptionsMenu();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Both items are always added here; which one shows is decided later in
		// `onPrepareOptionsMenu`.
		MenuItem mnEdit = menu.add(0, EDIT_OPSTELLING, 0, "Opstelling aanpassen");
		mnEdit.setIcon(R.drawable.ic_action_edit);
		mnEdit.setVisible(true);
		MenuItemCompat.setShowAsAction(mnEdit, MenuItem.SHOW_AS_ACTION_IF_ROOM);


		MenuItem miSave = menu.add(0, SAVE_OPSTELLING, 0, "Opstelling opslaan");
		miSave.setIcon(R.drawable.ic_action_save);
		miSave.setVisible(true);
		MenuItemCompat.setShowAsAction(miSave, MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem mnEdit = menu.findItem(EDIT_OPSTELLING);
		// The two items are never visible together: edit shows only outside edit mode, save only
		// inside it, and both stay hidden until the view exists.
		mnEdit.setVisible(editOpstellingView != null && !editOpstellingView.isEditing());

		MenuItem miSave = menu.findItem(SAVE_OPSTELLING);
		miSave.setVisible(editOpstellingView != null && editOpstellingView.isEditing());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case SAVE_OPSTELLING:
				if (editOpstellingView != null && editOpstellingView.isEditing()) {
					// Saves first and then leaves edit mode, so the view redraws the saved lineup.
					editOpstellingView.saveOpstelling();
					setOpstellingViewMode();
				}
				break;
			case EDIT_OPSTELLING:
				setOpstellingEditMode();
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}

		return handled;
	}


	private void setOpstellingEditMode() {
		if (editOpstellingView != null && !editOpstellingView.isEditing()) {
			editOpstellingView.setOpstellingEditMode();
			// Paging in `GroepInfoActivity` is switched off while editing; `setOpstellingViewMode`
			// switches it back on.
			if (getActivity() instanceof GroepInfoActivity) {
				GroepInfoActivity activity = (GroepInfoActivity) getActivity();
				if (activity != null) {
					activity.setPagingEnabled(false);
				}
			}
		}
	}

	private void setOpstellingViewMode() {
		if (editOpstellingView != null && editOpstellingView.isEditing()) {
			editOpstellingView.setOpstellingViewMode();
			if (getActivity() instanceof GroepInfoActivity) {
				GroepInfoActivity activity = (GroepInfoActivity) getActivity();
				if (activity != null) {
					activity.setPagingEnabled(true);
				}
			}
		}
	}


	@Override
	public void initFinished() {
		finishLoading();
		if (editOpstellingView != null) {
			CustomLog.i("Invalidating");
			editOpstellingView.invalidate();
		}
	}

	private class OpstellingLoader extends AsyncTask<Boolean, Void, Void> {

		@Override
		protected Void doInBackground(Boolean... params) {
			boolean forceDownload = params[0];
			final Activity activity = getActivity();

			// With no activity attached, empty lists are stored so that `onPostExecute` can still
			// check sizes without nulls and simply finish loading.
			if (activity == null) {
				leden = new ArrayList<>();
				opstellingsTypes = new ArrayList<>();
				opstellingen = new ArrayList<>();
				return null;
			}

			leden = new ArrayList<>();
			for (GroepLid l : groepLeden) {
				if (l.isSpeler()) {

					// A member without a face bitmap borrows one from the stored copy fetched by
					// id, before `loadPasfotoGezichtBitmap` runs.
					if (l.getPasfotoGezichtBitmap() == null) {
						// take the bitmap from the cached lid when present
						GroepLid cached = GroepLid.get(activity,GroepLid.class, l.getId());
						if (cached.getPasfotoGezichtBitmap() != null) {
							l.setPasfotoGezichtBitmap(cached.getPasfotoGezichtBitmap());
						}
					}
					l.loadPasfotoGezichtBitmap(activity);
					leden.add(l);
				}
			}

			// Both fetches pass on `forceDownload`, taken from `params[0]`.
			opstellingsTypes = OpstellingsType.getAll(activity, forceDownload);
			opstellingen = Opstelling.getBasisOpstellingenPerGroep(activity, forceDownload, team);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			View view = getView();
			if (view != null) {
				// The view is wired only when there is at least one lineup. The listeners are set
				// before the data so that the init callback reaches this fragment, and the first
				// lineup is selected as the starting one.
				if (opstellingen.size() > 0) {
					editOpstellingView = (EditOpstellingView) view.findViewById(R.id.opstellingactivity_editopstellingview);
					editOpstellingView.setInitListener(OpstellingenFragment.this);
					editOpstellingView.setModeChangedListener(OpstellingenFragment.this);

					editOpstellingView.setOpstellingsTypes(opstellingsTypes);

					editOpstellingView.setOpstellingen(opstellingen);

					editOpstellingView.setAanwezigeTeamleden(leden);

					editOpstellingView.selectOpstelling(opstellingen.get(0));

					// Refreshes the menu so the edit item appears now that the view exists.
					modeChanged();
				} else {
					finishLoading();
				}
			} else {
				finishLoading();
			}
		}
	}


	private void showSaveDialog() {
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());

		adb.setMessage("Er zijn wijzigingen gemaakt die niet zijn opgeslagen.\nToch doorgaan?");
		adb.setIcon(android.R.drawable.ic_dialog_alert);
		adb.setPositiveButton("Ja", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// "Ja" throws away the edits through `resetOpstelling` and leaves edit mode; "Nee"
				// only closes the dialog and editing continues.
				editOpstellingView.resetOpstelling();
				setOpstellingViewMode();
				dialog.dismiss();
			}
		});

		adb.setNegativeButton("Nee", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		adb.show();

	}

}
