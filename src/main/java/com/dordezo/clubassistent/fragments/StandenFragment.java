/*
 * Shows league standings as a list of tables, one table per `Stand`. The `type` argument picks
 * which standings the background `ContentLoader` fetches: one team, the user's own and favourite
 * teams, or all standings of one `soort`. The loader also records in `maxRows` the largest row
 * count among them, which every table is built with. On the UI thread the result either shows an
 * empty message or feeds `StandListAdapter`. That adapter builds each table view once
 * (`createStandLayout`), reuses it through the view tag, and fills it per position
 * (`fillStandLayout`). Header labels and column order all come from the cached `getColumnMapping`.
 */
package com.dordezo.clubassistent.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dordezo.clubassistent.Functions;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.layout.styles.RowTableRow;
import com.dordezo.clubassistent.layout.styles.RowTextView;
import com.dordezo.clubassistent.model.Groep;
import com.dordezo.clubassistent.model.Stand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandenFragment extends LoaderFragment {

	/**
	 * Values of the `type` argument that select which standings are loaded.
	 */
	public final static int MIJN_STANDEN = 0;
	public final static int ALLE_STANDEN = 1;
	public final static int TEAM_STANDEN = 2;

	/**
	 * Column key to header label, in the order the resource array gives them; built once and
	 * shared by every instance of the fragment.
	 */
	private static Map<String, String> columns;

	private int type;
	private ArrayList<Stand> standen;
	private Groep team;
	private String soort;
	/**
	 * Only decides which empty message is shown: true when "my standings" found no own or
	 * favourite team at all.
	 */
	private boolean needFavTeams = false;
	/**
	 * Row count every table is built with, so a reused view fits any stand. For example, standings
	 * with 10 and 12 rows give 12 rows, and the 10-row table hides its last 2.
	 */
	private int maxRows = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_stand);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		final Bundle b = getArguments();
		type = b.getInt("type");
		team = (Groep) b.getSerializable("groep");
		soort = b.getString("soort");
		boolean forceDownload = b.getBoolean("forceDownload");

		startLoading(forceDownload);
	}

	@Override
	protected AsyncTask<Boolean, Void, Void> getContentLoader() {
		return new ContentLoader();
	}

	private class ContentLoader extends AsyncTask<Boolean, Void, Void> {
		@Override
		protected Void doInBackground(Boolean... params) {
			boolean forceDownload = params[0];
			standen = new ArrayList<>();

			Activity activity = getActivity();
			if (activity != null) {
				// A single team's stand sets `maxRows` directly, and there is nothing to sort.
				if (type == TEAM_STANDEN) {
					Stand stand = Stand.getByTeam(activity, forceDownload, team);
					if (stand != null) {
						standen.add(stand);
						maxRows = stand.getStanden().length();
					}
				} else {
					if (type == MIJN_STANDEN) {
						// Set up front and cleared by the first own or favourite team, even if
						// that team then has no stand.
						needFavTeams = true;

						// alleen eigen teams en favorieten
						ArrayList<Groep> teams = Groep.getAll(activity, forceDownload);
						for (Groep t : teams) {
							if (t.isEigen() || t.isFavoriet()) {
								needFavTeams = false;
								Stand stand = Stand.getByTeam(activity, forceDownload, t);
								if (stand != null) {
									standen.add(stand);
								}
							}
						}
					} else if (type == ALLE_STANDEN) {
						ArrayList<Stand> temp = Stand.getAll(activity, forceDownload);

						//filter op soort
						for (Stand stand : temp) {
							// Keeps only standings whose `soort` equals the argument; a missing
							// argument (null) matches none.
							if (stand.getSoort().equals(soort)) {
								standen.add(stand);
							}
						}
					}

					for (Stand s : standen) {
						int rows = s.getStanden().length();
						if (rows > maxRows) {
							maxRows = rows;
						}
					}
					// Ordered by `Stand`'s own `compareTo`.
					Collections.sort(standen);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (getView() != null) {
				TextView tvGeenStanden = (TextView) getView().findViewById(R.id.wedstrijdenactivity_tvGeenStanden);
				ListView lvStanden = (ListView) getView().findViewById(R.id.standen_list);

				if (standen.size() > 0) {
					tvGeenStanden.setVisibility(View.GONE);
					lvStanden.setVisibility(View.VISIBLE);
				} else {
					int geenResultaten;
					if (needFavTeams) {
						geenResultaten = R.string.geen_favoriete_teams;
					} else {
						geenResultaten = R.string.geen_standen;
					}
					if (geenResultaten > 0) {
						tvGeenStanden.setText(geenResultaten);
					}

					tvGeenStanden.setVisibility(View.VISIBLE);
					lvStanden.setVisibility(View.GONE);
				}


				//add legenda
				TextView legenda = new TextView(getActivity());
				legenda.setText(R.string.stand_legenda);
				lvStanden.addFooterView(legenda);
				StandListAdapter slAdapter = new StandListAdapter();
				lvStanden.setAdapter(slAdapter);
			}


			finishLoading();
		}
	}

	private class StandListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return standen.size();
		}

		@Override
		public Object getItem(int position) {
			return standen.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			StandTabel standTabel;

			// A new view is inflated and given its full set of rows only when none is recycled;
			// the `StandTabel` in the tag lets a reused view skip that work.
			if (convertView == null) {
				LayoutInflater li = getActivity().getLayoutInflater();
				convertView = li.inflate(R.layout.tablelayout_stand, null);
				standTabel = new StandTabel();
				createStandLayout(convertView, standTabel);
				convertView.setTag(standTabel);
			} else {
				standTabel = (StandTabel) convertView.getTag();
			}

			Stand stand = standen.get(position);
			if (stand != null) {
				// Only the first table hides its top divider.
				fillStandLayout(standTabel, stand, position == 0);
			}

			return convertView;
		}
	}



	/**
	 * Fills the header, then for each of the `maxRows` rows fills and shows it when the stand has
	 * that row, or hides it otherwise. Values are read by column key in mapping order, so index
	 * `c` matches the `TextView` that `createStandenLayout` created in the same order. A missing
	 * key throws `JSONException`, which is caught here and leaves the remaining cells as they
	 * were.
	 */
	private void fillStandLayout(StandTabel standTabel, Stand stand, boolean first) {

		try {
			String teamColumn = getResources().getString(R.string.stand_veld_team);
			List<String> boldColumns = Arrays.asList(getResources().getStringArray(R.array.standen_bold));

			standTabel.divider.setVisibility(first ? View.GONE : View.VISIBLE);

			Set<String> columns = getColumnMapping(getActivity()).keySet();

			// fill header
			standTabel.header.setText(stand.getTeamNaam());

			// fill other rows
			JSONArray standen = stand.getStanden();

			for (int i = 0; i < maxRows; i++) {
				// Relies on the table having been built with the same `maxRows` rows.
				StandRij rij = standTabel.rows.get(i);

				if (i < standen.length()) {
					Iterator<String> it = columns.iterator();
					JSONObject obj = standen.getJSONObject(i);

					for (int c = 0; c < columns.size(); c++) {
						String column = it.next();
						String value = obj.getString(column);

						TextView tv = rij.columns.get(c);
						tv.setText(value);

						// The row of this stand's own team is bolded in the team column. Other
						// columns not listed as bold are reset to normal, because a reused view
						// may still carry bold from an earlier stand; bold columns keep the style
						// they got at creation.
						if (column.equals(teamColumn) && stand.getTeamNaam().equals(value)) {
							tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
						} else if (!boldColumns.contains(column)) {
							tv.setTypeface(Typeface.DEFAULT);
						}
					}

					rij.row.setVisibility(View.VISIBLE);
				} else {
					rij.row.setVisibility(View.GONE);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void createStandLayout(View convertView, StandTabel standTabel) {
		standTabel.divider = convertView.findViewById(R.id.stand_divider);

		createHeaderLayout(convertView, standTabel);
		createStandenLayout(convertView, standTabel);
	}

	private void createHeaderLayout(View convertView, StandTabel standTabel) {

		standTabel.header = (TextView) convertView.findViewById(R.id.fragment_stand_header);

		standTabel.headers = new ArrayList<>();
		TableRow subHeaderRow = (TableRow) convertView.findViewById(R.id.fragment_stand_sub_header);
		// Clears the sub-header before adding cells, so a view is never given a second set of
		// labels.
		subHeaderRow.removeAllViews();

		int pad_3 = Functions.GetPixelsFromDip(getActivity(), 3);
		int pad_2 = Functions.GetPixelsFromDip(getActivity(), 2);
		int pad_8 = Functions.GetPixelsFromDip(getActivity(), 8);

		final String teamColumn = getResources().getString(R.string.stand_veld_team);
		final String nrColumn = getResources().getString(R.string.stand_veld_nr);

		Map<String, String> mapping = getColumnMapping(getActivity());
		for (Map.Entry<String, String> e : mapping.entrySet()) {
			String column = e.getKey();
			String value = e.getValue();

			TextView tv = new RowTextView(getActivity());
			tv.setText(value);
			tv.setTextSize(14);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			tv.setPadding(pad_2, pad_3, pad_2, pad_3);

			if (column.equals(nrColumn)) {
				tv.setGravity(Gravity.RIGHT);
			}

			// The team column takes the spare width (weight 1) and cuts long names with an
			// ellipsis, keeping all other columns visible.
			if (column.equals(teamColumn)) {
				tv.setGravity(Gravity.LEFT);
				tv.setPadding(pad_8, pad_3, pad_8, pad_3);
				tv.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1));
				tv.setSingleLine();
				tv.setEllipsize(TextUtils.TruncateAt.END);
			}

			tv.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
			subHeaderRow.addView(tv);

			standTabel.headers.add(tv);
		}

	}

	private void createStandenLayout(View convertView, StandTabel standTabel) {

		standTabel.rows = new ArrayList<>();
		TableLayout table = (TableLayout) convertView.findViewById(R.id.fragment_stand_table);

		Set<String> columns = getColumnMapping(getActivity()).keySet();

		TableRow row;
		LayoutInflater li = getActivity().getLayoutInflater();

		int pad_3 = Functions.GetPixelsFromDip(getActivity(), 3);

		final String teamColumn = getResources().getString(R.string.stand_veld_team);
		final String nrColumn = getResources().getString(R.string.stand_veld_nr);
		List<String> boldColumns = Arrays.asList(getResources().getStringArray(R.array.standen_bold));


		// A divider row is inserted before each data row, so the table holds 2 × `maxRows` rows.
		for (int i = 0; i < maxRows; i++) {
			TableRow trStand_divider = (TableRow) li.inflate(R.layout.row_divider, null);
			table.addView(trStand_divider);

			row = new RowTableRow(getActivity());

			table.addView(row);


			ArrayList<TextView> tvs = new ArrayList<>();

			for (String column : columns) {
				TextView tv = new RowTextView(getActivity());
				tv.setTextSize(14);
				tv.setGravity(Gravity.CENTER_HORIZONTAL);
				tv.setPadding(pad_3, pad_3, pad_3, pad_3);

				if (column.equals(nrColumn)) {
					tv.setGravity(Gravity.RIGHT);
				}

				if (column.equals(teamColumn)) {
					tv.setGravity(Gravity.LEFT);
					tv.setPadding(pad_3, pad_3, pad_3, pad_3);
					tv.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1));
					tv.setSingleLine();
					tv.setEllipsize(TextUtils.TruncateAt.END);
				}

				// Stat columns, meaning anything other than the number and the team, get smaller
				// text than those two.
				if (!column.equals(nrColumn) && !column.equals(teamColumn)) {
					tv.setTextSize(12);
				}

				if (boldColumns.contains(column)) {
					tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
				}

				row.addView(tv);

				tvs.add(tv);
			}
			StandRij standRij = new StandRij();
			standRij.columns = tvs;
			standRij.row = row;

			standTabel.rows.add(standRij);
		}
	}

	static class StandTabel {
		TextView header;
		ArrayList<TextView> headers;
		ArrayList<StandRij> rows;
		View divider;
	}

	static class StandRij {
		ArrayList<TextView> columns;
		TableRow row;
	}

	/**
	 * Builds the map on the first call only; later calls return the cached map. For a key `k` it
	 * looks up a string resource named `stand_k`, which `getIdentifier` reports as 0 when absent,
	 * and otherwise falls back to the key itself. A space is appended to the label in both cases.
	 */
	private static Map<String, String> getColumnMapping(final Activity activity) {
		if (columns == null) {
			columns = new LinkedHashMap<>();

			String[] colArray = activity.getResources().getStringArray(R.array.standen_kolommen);
			for (String col : colArray) {

				// use the "stand_<kolom>" string resource as label when it exists
				int labelId = activity.getResources().getIdentifier("stand_" + col,
						"string", activity.getApplicationContext().getPackageName());

				if (labelId > 0) {
					columns.put(col, activity.getResources().getString(labelId) + " ");
				} else {
					columns.put(col, col + " ");
				}
			}
		}

		return columns;
	}
}
