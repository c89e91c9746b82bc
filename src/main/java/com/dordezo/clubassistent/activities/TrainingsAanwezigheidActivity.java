/*
 * Shows and edits attendance for one training day, which the launching intent passes under
 * "trainingsdag". A content loader fetches the attendance records and the absence reasons on a
 * background task, then showAanwezigheid rebuilds one table row per record on the UI thread.
 * Toggling a row's switch updates that record, saves it on a new thread and shows or hides an edit
 * control. The edit control opens NietAanwezigDialog, where a reason is picked. When the day is
 * not yet cancelled, an action bar item opens a confirm dialog built once in onCreate. Confirming
 * runs a task that marks the day cancelled, saves it, drops it from the cache and finishes with
 * AANWEZIGHEID_CANCELED.
 */
package com.dordezo.clubassistent.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dordezo.clubassistent.CustomLog;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.model.TrainingsAanwezigheid;
import com.dordezo.clubassistent.model.TrainingsAfwezigheidReden;
import com.dordezo.clubassistent.model.TrainingsDag;
import com.dordezo.clubassistent.storage.StoredModel;

import java.util.ArrayList;

public class TrainingsAanwezigheidActivity extends GlobalMenuActivity {

    /**
     * Item id given to the cancel action in onCreateOptionsMenu and matched again in
     * onOptionsItemSelected.
     */
    private static final int CANCEL_MENU_ID = 0;

    private TrainingsDag trainingsDag;
    /**
     * Both lists start empty so the table and the reason dialog have non-null lists before loading
     * ends; the loader replaces each list as a whole.
     */
    private ArrayList<TrainingsAanwezigheid> aanwezigheid = new ArrayList<>();
    private ArrayList<TrainingsAfwezigheidReden> redenen = new ArrayList<>();

    /**
     * Views inside the cancel dialog: the form content and the progress bar swap visibility while
     * the cancel task runs.
     */
    private View dialogContent;
    private View dialogProgressBar;
    private CheckBox dialogRegenlessen;
    private AlertDialog dialog;

    /**
     * Result code handed to the calling activity through setResult just before finish once the
     * training is cancelled.
     */
    public static final int AANWEZIGHEID_CANCELED = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_training_aanwezigheid);
        Bundle b = getIntent().getExtras();
        // The intent must carry a serializable TrainingsDag under "trainingsdag"; if there are no
        // extras, b is null and this line throws.
        trainingsDag = (TrainingsDag) b.getSerializable("trainingsdag");

        setActionBarTitle("Training " + trainingsDag.getDatum());
        startLoading(true);

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_training_cancel, null);

        dialogContent = dialogView.findViewById(R.id.dialog_content);
        dialogProgressBar = dialogView.findViewById(R.id.dialog_progressbar);
        dialogRegenlessen = (CheckBox) dialogView.findViewById(R.id.regenlessen_checkbox);

        // Built once and reused on every cancel choice. Both listeners are empty, so the negative
        // button only closes the dialog. The positive button gets its real handler in
        // onOptionsItemSelected.
        dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.cancel_training_title)
                .setView(dialogView)
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                })
                .create();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The cancel item is only offered for a day that is not already cancelled.
        if (!trainingsDag.isAfgezegd()) {
            MenuItem cancelItem = menu.add(0, CANCEL_MENU_ID, 0, "Annuleren");
            cancelItem.setIcon(R.drawable.ic_block_white_24dp);
            cancelItem.setVisible(true);
            MenuItemCompat.setShowAsAction(cancelItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        }

        // The refresh item is removed only after the superclass has filled the menu, so an item
        // with that id added there is dropped too.
        boolean result = super.onCreateOptionsMenu(menu);
        menu.removeItem(R.id.menu_refresh);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case CANCEL_MENU_ID:
                // Reset to the form state on each opening, since the same dialog instance is
                // reused.
                dialogContent.setVisibility(View.VISIBLE);
                dialogProgressBar.setVisibility(View.GONE);

                dialog.show();
                // getButton only returns a button once the dialog is shown, so this must follow
                // show(). Replacing the button's click listener also keeps the dialog open while
                // the progress bar runs.
                dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogContent.setVisibility(View.GONE);
                        dialogProgressBar.setVisibility(View.VISIBLE);

                        // A fresh task on every click, because an AsyncTask instance can only be
                        // executed once.
                        new TrainingCancelTask().execute();
                    }
                });
                break;
        }
        // Also reached for the cancel item, so the superclass still sees every selection.
        return super.onOptionsItemSelected(item);
    }

    private class TrainingCancelTask extends AsyncTask<Void, Void, Void> {

        private boolean regenlesInzetten = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The checkbox is read here on the UI thread, so doInBackground only uses this plain
            // copy and never touches the view.
            regenlesInzetten = dialogRegenlessen.isChecked();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Marks the day cancelled and stores the rain-lesson choice, saves it, then removes it
            // from StoredModel's cache; this runs off the UI thread.
            trainingsDag.setAfgezegd(true);
            trainingsDag.setRegenlesInzetten(regenlesInzetten);
            trainingsDag.save(TrainingsAanwezigheidActivity.this);

            StoredModel.deleteFromCache(trainingsDag);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Dismisses the dialog first, then returns the cancelled result code and closes the
            // activity.
            dialog.dismiss();
            setResult(AANWEZIGHEID_CANCELED);
            finish();
        }
    }

    @Override
    protected AsyncTask<Boolean, Void, Void> getContentLoader() {
        return new ActivityContentLoader();
    }

    private class ActivityContentLoader extends AsyncTask<Boolean, Void, Void> {

        @Override
        protected Void doInBackground(Boolean... params) {
            // The force-download flag is passed to both fetches, so attendance and reasons are
            // refreshed together.
            boolean forceDownload = params[0];
            aanwezigheid = trainingsDag.getAanwezigheid(TrainingsAanwezigheidActivity.this, forceDownload);
            redenen = TrainingsAfwezigheidReden.getAll(TrainingsAanwezigheidActivity.this, forceDownload);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the UI thread, which is why the table is rebuilt here rather
            // than in doInBackground.
            showAanwezigheid();
            finishLoading();
        }
    }

    private void showAanwezigheid() {
        TableLayout table = (TableLayout) findViewById(R.id.training_aanwezigheid_tl);
        // Keeps the first child row and removes all others, so a reload replaces the rows instead
        // of appending duplicates.
        table.removeViews(1, table.getChildCount() - 1);

        LayoutInflater inflater = getLayoutInflater();
        for (TrainingsAanwezigheid aanwezig : aanwezigheid) {
            TableRow row = (TableRow) inflater.inflate(R.layout.tablerow_training_aanwezigheid, null);

            TextView tvId = (TextView) row.findViewById(R.id.tablecell_aanwezigheidId);
            tvId.setText("" + aanwezig.getId());

            TextView tvLidNaam = (TextView) row.findViewById(R.id.tablecell_lidNaam);
            tvLidNaam.setText(aanwezig.getLidNaam());

            CompoundButton button = (CompoundButton) row.findViewById(R.id.tablecell_aanwezig);
            // The checked state is set before the listener is attached below, so filling the row
            // does not trigger a save.
            button.setChecked(aanwezig.isAanwezig());

            View edit = row.findViewById(R.id.tablecell_aanwezig_edit);

            // The edit control only shows for members marked absent; INVISIBLE keeps its space so
            // row layout does not shift.
            if (aanwezig.isAanwezig()) {
                edit.setVisibility(View.INVISIBLE);
            } else {
                edit.setVisibility(View.VISIBLE);
            }

            button.setOnCheckedChangeListener(new AanwezigheidSelectListener(aanwezig, edit));
            // Each row gets its own click listener, which keeps its own dialog for that record.
            edit.setOnClickListener(new AanwezigheidClickListener(aanwezig));

            table.addView(row);
        }
    }

    /**
     * Keeps a row's record and edit control in step with its switch. Each change is written into
     * the record object held in the aanwezigheid list, then saved.
     */
    private class AanwezigheidSelectListener implements CompoundButton.OnCheckedChangeListener {

        private final TrainingsAanwezigheid aanwezigheid;
        private View edit;

        public AanwezigheidSelectListener(TrainingsAanwezigheid aanwezigheid, View edit) {
            this.aanwezigheid = aanwezigheid;
            this.edit = edit;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Changes the shared record in place, so the dialog and later saves see the new state.
            aanwezigheid.setAanwezig(isChecked);

            if (isChecked) {
                edit.setVisibility(View.INVISIBLE);
            } else {
                edit.setVisibility(View.VISIBLE);
            }

            CustomLog.i("Checked: " + isChecked);
            // Every toggle saves on its own new thread, keeping the network or disk work off the
            // UI thread. One save of a member at a time, so the last one stores the last state.
            new Thread(new Runnable() {
                public void run() {
                    synchronized (aanwezigheid) {
                        aanwezigheid.save(TrainingsAanwezigheidActivity.this);
                    }
                }
            }).start();
        }
    }

    private class AanwezigheidClickListener implements View.OnClickListener {
        private DialogFragment dialog;
        private TrainingsAanwezigheid aanwezigheid;

        public AanwezigheidClickListener(TrainingsAanwezigheid aanwezigheid) {
            this.aanwezigheid = aanwezigheid;
        }

        @Override
        public void onClick(View v) {
            // The dialog is created on the first click and reused afterwards. It keeps the reasons
            // list that was current at that first click.
            if (dialog == null){
                dialog = NietAanwezigDialog.newInstance(aanwezigheid, redenen);
            }
            dialog.show(getSupportFragmentManager(), "aanwezigheid");
        }
    }

    /**
     * A public static nested class, as a DialogFragment must be for the fragment manager to
     * recreate it. All its input therefore comes through the arguments bundle set in newInstance.
     */
    public static class NietAanwezigDialog extends DialogFragment {

        public final static String C_AANWEZIGHEID = "aanwezigheid";
        public final static String C_REDENEN = "redenen";

        /**
         * Packs the record and the reasons list into the fragment arguments under C_AANWEZIGHEID
         * and C_REDENEN.
         */
        public static NietAanwezigDialog newInstance(TrainingsAanwezigheid aanwezigheid, ArrayList<TrainingsAfwezigheidReden> redenen) {
            NietAanwezigDialog dialog = new NietAanwezigDialog();

            Bundle bundle = new Bundle();
            bundle.putSerializable(C_AANWEZIGHEID, aanwezigheid);
            bundle.putSerializable(C_REDENEN, redenen);

            dialog.setArguments(bundle);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            CustomLog.i("Dialog create");
            Bundle bundle = getArguments();
            final TrainingsAanwezigheid aanwezigheid = (TrainingsAanwezigheid) bundle.getSerializable(C_AANWEZIGHEID);
            CustomLog.i("Aanwezigheid: #" + aanwezigheid.getId() + ", reden: #" + aanwezigheid.getRedenAfwezig());

            ArrayList<TrainingsAfwezigheidReden> redenen = (ArrayList<TrainingsAfwezigheidReden>) bundle.getSerializable(C_REDENEN);

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_training_afwezigheid, null);

            final Spinner redenSpinner = (Spinner) view.findViewById(R.id.dialog_training_afwezigheid_reden);
            final EditText redenAnders = (EditText) view.findViewById(R.id.dialog_training_afwezigheid_reden_anders);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Reden van afwezigheid");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Stores the selected reason's id together with the free text, whichever item
                    // is selected, including the "Anders:" entry.
                    TrainingsAfwezigheidReden reden = (TrainingsAfwezigheidReden) redenSpinner.getSelectedItem();
                    aanwezigheid.setRedenAfwezig(reden.getId());
                    aanwezigheid.setRedenAfwezigAnders(redenAnders.getText().toString());

                    // Taken now: once the dismissed dialog is detached, getActivity returns null.
                    final Activity activity = getActivity();
                    // The save runs before fetchReden on the same background thread, so the reason
                    // is fetched after the new id is stored.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            aanwezigheid.save(activity);
                            aanwezigheid.fetchReden(activity, false);
                        }
                    }).start();

                    dismiss();
                }
            });
            builder.setNegativeButton("Annuleren", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dismiss();
                }
            });

            // The spinner lists the loaded reasons in order; the "Anders:" entry added below
            // always ends up last.
            final ArrayAdapter<TrainingsAfwezigheidReden> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item);
            for (TrainingsAfwezigheidReden reden : redenen) {
                adapter.add(reden);
            }

            // A placeholder reason with no stored data stands for a free-text answer. It is
            // compared by equals in the selection listener.
            final TrainingsAfwezigheidReden dummyReden = new TrainingsAfwezigheidReden();
            dummyReden.setText("Anders:");
            adapter.add(dummyReden);

            redenSpinner.setAdapter(adapter);

            final TableRow redenAndersRow = (TableRow) view.findViewById(R.id.dialog_training_afwezigheid_reden_anders_tr);
            // An existing reason is selected by getPosition, which matches by equals, and the
            // free-text row is hidden. Without a reason the last item is chosen: with three loaded
            // reasons the count is 4, so position 3, the "Anders:" entry, is selected and the
            // free-text row is shown.
            if (aanwezigheid.getRedenAfwezigObject() != null) {
                redenSpinner.setSelection(adapter.getPosition(aanwezigheid.getRedenAfwezigObject()));
                redenAndersRow.setVisibility(View.INVISIBLE);
            } else {
                redenSpinner.setSelection(adapter.getCount()-1);
                redenAndersRow.setVisibility(View.VISIBLE);
            }

            redenAnders.setText(aanwezigheid.getRedenAfwezigAnders());

            // Shows the free-text row only while the "Anders:" entry is selected, and hides it for
            // any real reason.
            redenSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    TrainingsAfwezigheidReden reden = adapter.getItem(position);
                    if (reden.equals(dummyReden)) {
                        redenAndersRow.setVisibility(View.VISIBLE);
                    } else {
                        redenAndersRow.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            builder.setView(view);
            return builder.create();
        }
    }

}
