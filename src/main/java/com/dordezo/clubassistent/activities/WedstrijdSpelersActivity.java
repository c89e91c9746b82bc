/*
 * Shows a match's absentees, guest players and lineup, and lets a trainer add or remove those
 * entries before the match is started. onCreate finds the views and calls startLoading(false), and
 * getContentLoader supplies OpstellingLoader. That loader's background step fills the shared
 * wedstrijd and team fields, and its onPostExecute builds both player tables and draws the lineup.
 * The add and delete handlers change the in-memory wedstrijd at once, queue saves and cache
 * deletes on AsyncTask.SERIAL_EXECUTOR, and redraw through loadOpstelling. They read wedstrijd and
 * team, so they depend on the loader having run first.
 */
package com.dordezo.clubassistent.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dordezo.clubassistent.CustomLog;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.UserData;
import com.dordezo.clubassistent.layout.OpstellingView;
import com.dordezo.clubassistent.layout.SelectGastspelerDialog;
import com.dordezo.clubassistent.model.Groep;
import com.dordezo.clubassistent.model.GroepLid;
import com.dordezo.clubassistent.model.Opstelling;
import com.dordezo.clubassistent.model.Wedstrijd;
import com.dordezo.clubassistent.model.WedstrijdAanAfwezige;
import com.dordezo.clubassistent.model.WedstrijdAfwezige;
import com.dordezo.clubassistent.model.WedstrijdGastspeler;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Callable;

public class WedstrijdSpelersActivity extends GlobalMenuActivity {
    /**
     * Read from the "wedstrijdId" intent extra, defaulting to 0 when it is absent. It is copied
     * into every new afwezige and gastspeler and passed on to the event overview and lineup
     * screens.
     */
    private int wedstrijdId;

    private Button editOpstellingButton;
    private OpstellingView opstellingView;

    /**
     * Assigned on the loader's worker thread in doInBackground and read on the UI thread
     * afterwards by onPostExecute and the click handlers.
     */
    private Wedstrijd wedstrijd;
    private Groep team;
    /**
     * Stays null until the first guest-player click fills it, and is then reused by later clicks.
     */
    private ArrayList<Groep> teams;

    /**
     * Each container holds one spelerslijst block with a title, a row table, a no-players label
     * and two add buttons. createSpelersTable and the add and delete handlers fill these blocks.
     */
    private View llAfwezigen;
    private View llGastspelers;

    /**
     * Marks a present member as absent. The member is chosen in a single-choice dialog that acts
     * as soon as an item is tapped, without an OK button.
     */
    private View.OnClickListener addAfwezigeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The adapter is rebuilt on every click from wedstrijd.getAanwezigeLeden(), so the
            // choices follow the current model rather than the state at load time.
            final ArrayAdapter<GroepLid> listadapter = new ArrayAdapter<GroepLid>(WedstrijdSpelersActivity.this, android.R.layout.simple_spinner_item, wedstrijd.getAanwezigeLeden());
            LayoutInflater inflater = getLayoutInflater();
            View titleView = inflater.inflate(R.layout.app_header, null);
            // The club logo is set only when club app data exists and the header layout has a
            // clublogo view. Otherwise the layout's own image stays.
            if (UserData.getClubApp(WedstrijdSpelersActivity.this) != null) {
                ImageView ivClublogo = (ImageView) titleView.findViewById(R.id.clublogo);
                if (ivClublogo != null) {
                    ivClublogo.setImageBitmap(UserData.getClubApp(WedstrijdSpelersActivity.this).getIconBitmap(WedstrijdSpelersActivity.this));
                }
            }
            TextView titleText = ((TextView) titleView.findViewById(R.id.clubtitel));
            titleText.setText("Afmelden");
            titleText.setTypeface(Typeface.DEFAULT_BOLD);
            AlertDialog.Builder ad = new AlertDialog.Builder(WedstrijdSpelersActivity.this);
            ad.setCustomTitle(titleView);
            // A checked index of -1 means no item starts selected. `which` is the tapped position
            // in listadapter.
            ad.setSingleChoiceItems(listadapter, -1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    GroepLid speler = listadapter.getItem(which);
                    final WedstrijdAfwezige afwezige = new WedstrijdAfwezige();
                    afwezige.setLidId(speler.getId());
                    afwezige.setLidNaam(speler.getNaam());
                    afwezige.setWedstrijdId(wedstrijdId);
                    // The save runs on a worker, before any later delete of it. The model, the table
                    // and the lineup are updated right away without waiting for it.
                    AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() { public void run() {
                        afwezige.save(WedstrijdSpelersActivity.this);
                    }});
                    wedstrijd.addAfwezige(afwezige);
                    // The new row is appended to the existing table instead of rebuilding the
                    // whole list. The empty-list label is then hidden because the list now has at
                    // least one entry.
                    TableLayout tlAfwezige = (TableLayout)llAfwezigen.findViewById(R.id.spelerslijst_spelerslijst);
                    tlAfwezige.addView(createSpelerRow(llAfwezigen, afwezige, "Afmelding verwijderen", "Weet je zeker dat je deze afmelding wilt verwijderen?"));
                    llAfwezigen.findViewById(R.id.spelerslijst_txtLblgeenSpelers).setVisibility(View.GONE);
                    // Redraws the lineup view with the updated set of present players from
                    // getAlleAanwezigen.
                    loadOpstelling();
                    dialog.dismiss();
                }
            });
            ad.show();
        }
    };

    private View.OnClickListener addGastspelerClick = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // The team list is loaded once and kept in the field. The current team is removed, so
            // guests can only come from other teams of the same soort. It may come from the server,
            // so it is loaded on a worker thread and the click is handled again once it is there.
            if (teams == null) {
                // This is a plain thread, not the serial executor, so loading the team list is not
                // queued behind pending saves or deletes.
                new Thread(new Runnable() { public void run() {
                    ArrayList<Groep> geladen = Groep.getAllBySoort(WedstrijdSpelersActivity.this, false, team.getSoort());
                    geladen.remove(team);
                    teams = geladen;
                    // Re-enters this same listener on the UI thread. Because teams is now set, the
                    // call skips this branch and opens the dialog.
                    runOnUiThread(new Runnable() { public void run() { addGastspelerClick.onClick(view); }});
                }}).start();
                return;
            }
            // A custom Dialog with no window title. The club logo and the "Gastspeler toevoegen"
            // text come from the dialog's own layout.
            final Dialog dialog = new Dialog(WedstrijdSpelersActivity.this, R.style.DialogAppTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.select_gastspeler_dialog);
            if (UserData.getClubApp(WedstrijdSpelersActivity.this) != null) {
                ImageView ivClublogo = (ImageView) dialog.findViewById(R.id.clublogo);
                if (ivClublogo != null) {
                    ivClublogo.setImageBitmap(UserData.getClubApp(WedstrijdSpelersActivity.this).getIconBitmap(WedstrijdSpelersActivity.this));
                }
            }
            final SelectGastspelerDialog sgd = (SelectGastspelerDialog)dialog.findViewById(R.id.gastspeler_fragment);
            // The picker receives the candidate teams and the current guests, so it can build its
            // choices from both.
            sgd.setTeams(teams);
            sgd.setGastspelers(wedstrijd.getGastspelers());
            ((TextView)dialog.findViewById(R.id.clubtitel)).setText("Gastspeler toevoegen");
            Button dialogOkButton = ((Button)dialog.findViewById(R.id.gastspeler_btnToevoegen));
            dialogOkButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // If no member is selected, tapping the button only closes the dialog, and the
                    // model and table stay unchanged.
                    GroepLid l = sgd.getSelectedLid();
                    if (l != null) {
                        final WedstrijdGastspeler gastspeler = new WedstrijdGastspeler();
                        gastspeler.setLidId(l.getId());
                        gastspeler.setLidNaam(l.getNaam());
                        gastspeler.setWedstrijdId(wedstrijdId);
                        // Saving and loading the guest's lid run in that order on a worker, before
                        // any later delete of it; the lineup is redrawn once the lid is loaded.
                        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() { public void run() { gastspeler.save(WedstrijdSpelersActivity.this); gastspeler.loadGroepLid(WedstrijdSpelersActivity.this, false);
                            runOnUiThread(new Runnable() { public void run() { loadOpstelling(); }}); }});
                        // The model and table change immediately. The lineup redraw waits until
                        // the worker has loaded the guest's lid.
                        wedstrijd.addGastspeler(gastspeler);
                        TableLayout tlGastspelers = (TableLayout)llGastspelers.findViewById(R.id.spelerslijst_spelerslijst);
                        tlGastspelers.addView(createSpelerRow(llGastspelers, gastspeler, "Gastspeler verwijderen", "Weet u zeker dat u deze gastspeler wilt afmelden?"));
                        llGastspelers.findViewById(R.id.spelerslijst_txtLblgeenSpelers).setVisibility(View.GONE);
                    }
                    dialog.dismiss();
                }
            });
            Button dialogCancelButton = ((Button)dialog.findViewById(R.id.gastspeler_btnAnnuleren));
            dialogCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    };

    /**
     * Opens the event overview for this wedstrijdId. The loader also calls this listener with a
     * null view when the match already has events.
     */
    private View.OnClickListener startWedstrijdClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(WedstrijdSpelersActivity.this, WedstrijdEventOverviewActivity.class);
            intent.putExtra("wedstrijdId", wedstrijdId);
            startActivity(intent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class receives the layout and title resources along with the saved state.
        super.onCreate(savedInstanceState, R.layout.activity_wedstrijd_spelers, R.string.title_activity_wedstrijd_opstelling);
        wedstrijdId = getIntent().getIntExtra("wedstrijdId", 0);
        opstellingView = (OpstellingView)findViewById(R.id.editopstelling_opstellingview);
        editOpstellingButton = (Button)findViewById(R.id.opstelling_btnModOpstelling);
        llGastspelers = findViewById(R.id.wedstrijdinfoactivity_gastspelers);
        llAfwezigen = findViewById(R.id.wedstrijdinfoactivity_afwezigen);

        Button btnStartWedstrijd = (Button)findViewById(R.id.wedstrijdinfoactivity_opstellingSave);
        btnStartWedstrijd.setOnClickListener(startWedstrijdClick);

        // Starts content loading with false as the flag that OpstellingLoader reads as force.
        startLoading(false);
    }

    @Override
    protected boolean hasRefresh() {
        return false;
    }

    @Override
    protected AsyncTask<Boolean, Void, Void> getContentLoader() {
        return new OpstellingLoader();
    }

    /**
     * Gives a row's delete button a confirmation dialog, but only when the loaded team reports
     * isTrainer(). For other users the button is INVISIBLE, so it keeps its space in the row. The
     * dialog cannot be cancelled, so only No or Yes closes it, and Yes runs yesListener.
     */
    private void setDeleteButtonDialog(View parent, final DialogInterface.OnClickListener yesListener, final String title, final String msg) {
        ImageButton btnDelEvents = (ImageButton)parent.findViewById(R.id.btnDeleteRow);
        if (team.isTrainer()) {
            btnDelEvents.setVisibility(View.VISIBLE);
            btnDelEvents.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(WedstrijdSpelersActivity.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(title)
                            .setMessage(msg)
                            .setCancelable(false)
                            .setNegativeButton(getResources().getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(getResources().getString(R.string.dialog_yes), yesListener)
                            .create().show();
                }
            });
        } else {
            btnDelEvents.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the italic empty-list label. wat is lower-cased with the English locale, so
     * "Afwezigen" becomes "afwezigen" in the sentence.
     */
    private void showNoSpelers(View parent, String wat) {
        TextView tvGeenEvents = (TextView)parent.findViewById(R.id.spelerslijst_txtLblgeenSpelers);
        tvGeenEvents.setText("Er is zijn (nog) geen " + wat.toLowerCase(Locale.ENGLISH) + " deze wedstrijd.");
        tvGeenEvents.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
        tvGeenEvents.setVisibility(View.VISIBLE);
    }

    private void createSpelersHeader(View parent, String wat) {
        TextView titel = (TextView)parent.findViewById(R.id.spelerslijst_afwezigentitel);
        titel.setText(wat);
    }

    /**
     * Inflates one name row and picks its delete action by runtime type. A WedstrijdAfwezige gets
     * DeleteAfwezigeCallable, and any other entry is cast to WedstrijdGastspeler. The row itself
     * goes to DeleteClickListener so that it can be hidden once deleted.
     */
    private View createSpelerRow(View parent, WedstrijdAanAfwezige speler, String title, String msg) {
        LayoutInflater inflater = getLayoutInflater();
        RelativeLayout trAfwezige = (RelativeLayout)inflater.inflate(R.layout.tablerowafwezige, null);
        TextView tvAfwezige = (TextView)trAfwezige.findViewById(R.id.tablerowafwezige_name);
        tvAfwezige.setText(speler.getLidNaam());
        Callable<Void> callable;
        if (speler instanceof WedstrijdAfwezige) {
            callable = new DeleteAfwezigeCallable((WedstrijdAfwezige)speler, parent);
        } else {
            callable = new DeleteGastspelerCallable((WedstrijdGastspeler)speler, parent);
        }
        setDeleteButtonDialog(trAfwezige, new DeleteClickListener(trAfwezige, callable), title, msg);
        return trAfwezige;
    }

    /**
     * Rebuilds one block from scratch: it sets the title, clears old rows, adds a row per entry,
     * or shows the empty label for a null or empty list. The text add button and the image add
     * button share the same listener.
     */
    private void createSpelersTable(final View parent, View.OnClickListener listener, ArrayList<? extends WedstrijdAanAfwezige> spelers, String wat, String dialogTitle, String dialogMsg) {
        createSpelersHeader(parent, wat);
        LinearLayout llSpeler = (LinearLayout)parent.findViewById(R.id.spelerslijst_spelerslijst);
        // Clears rows left from an earlier build so entries are not listed twice.
        llSpeler.removeAllViewsInLayout();
        if (spelers != null && spelers.size() > 0) {
            for (WedstrijdAanAfwezige speler : spelers) {
                View row = createSpelerRow(parent, speler, dialogTitle, dialogMsg);
                llSpeler.addView(row);
            }
        } else {
            showNoSpelers(parent, wat);
        }
        Button btnAddEvents = (Button)parent.findViewById(R.id.lijst_addBtn);
        btnAddEvents.setOnClickListener(listener);
        ImageButton imgbtnAddEvents = (ImageButton)parent.findViewById(R.id.lijst_addImgBtn);
        imgbtnAddEvents.setOnClickListener(listener);
        parent.invalidate();
    }

    /**
     * Deletes a guest in the same order as adding one: the model changes first, and the cache
     * delete is queued on the serial executor so it runs after the entry's earlier save. When the
     * last guest is removed, the empty label reappears, and the lineup is redrawn without that
     * player.
     */
    private class DeleteGastspelerCallable implements Callable<Void> {
        private WedstrijdGastspeler gastspeler;
        private View parent;
        public DeleteGastspelerCallable(WedstrijdGastspeler gastspeler, View parent) {
            this.gastspeler = gastspeler;
            this.parent = parent;
        }

        @Override
        public Void call() throws Exception {
            wedstrijd.removeGastspeler(gastspeler);
            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() { public void run() {
                gastspeler.deleteFromCache(WedstrijdSpelersActivity.this);
            }});
            if (wedstrijd.getGastspelers().size() == 0) {
                showNoSpelers(parent, "Gastspelers");
            }
            loadOpstelling();
            return null;
        }
    }

    /**
     * Mirrors the guest delete for an absentee. Removing the absence puts the member back among
     * the present players, and the redraw shows this in the lineup.
     */
    private class DeleteAfwezigeCallable implements Callable<Void> {
        private WedstrijdAfwezige afwezige;
        private View parent;
        public DeleteAfwezigeCallable(WedstrijdAfwezige afwezige, View parent) {
            this.afwezige = afwezige;
            this.parent = parent;
        }

        @Override
        public Void call() throws Exception {
            wedstrijd.removeAfwezige(afwezige);
            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() { public void run() {
                afwezige.deleteFromCache(WedstrijdSpelersActivity.this);
            }});
            if (wedstrijd.getAfwezigen().size() == 0) {
                showNoSpelers(parent, "Afwezigen");
            }
            loadOpstelling();
            return null;
        }
    }

    /**
     * Confirmation handler that runs the delete callable and prints any exception. It then hides
     * the row with GONE, leaving the view in the table, and closes the dialog.
     */
    private class DeleteClickListener implements DialogInterface.OnClickListener {
        private View parent;
        private Callable<Void> function;
        public DeleteClickListener(View parent, Callable<Void> function) {
            this.parent = parent;
            this.function = function;
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                function.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
            parent.setVisibility(View.GONE);
            parent.invalidate();
            dialog.dismiss();
        }
    }

    /**
     * Passes the current lineup and every present player to the view. It is called after each add,
     * delete, load and return from the lineup editor.
     */
    private void loadOpstelling() {
        opstellingView.setOpstelling(wedstrijd.getOpstelling(this), wedstrijd.getAlleAanwezigen());
    }

    /**
     * Loads all data for this screen on a worker thread and builds the screen in onPostExecute.
     */
    private class OpstellingLoader extends AsyncTask<Boolean, Void, Void> {
        @Override
        protected Void doInBackground(Boolean... params) {
            // The force flag is passed to every fetch and list load below.
            boolean force = params[0];
            // A match that already has events skips this screen: the event overview opens for the
            // same wedstrijdId and this activity finishes without loading further. The listener
            // ignores its view argument, so passing null is fine.
            wedstrijd = Wedstrijd.create(Wedstrijd.class, wedstrijdId);
            wedstrijd.fetch(WedstrijdSpelersActivity.this, force);
            wedstrijd.loadEvents(WedstrijdSpelersActivity.this, force);
            if (wedstrijd.getEvents().size() > 0) {
                startWedstrijdClick.onClick(null);
                finish();
                return null;
            }
            // The team comes from the match's team id. Its trainer flag later controls the delete
            // buttons.
            team = Groep.create(Groep.class, wedstrijd.getTeamId());
            team.fetch(WedstrijdSpelersActivity.this, force);
            ArrayList<WedstrijdAfwezige> afwezigen = WedstrijdAfwezige.getAfwezigenByWedstrijd(WedstrijdSpelersActivity.this, force, wedstrijd);
            ArrayList<WedstrijdGastspeler> gastspelers = WedstrijdGastspeler.getGastspelersByWedstrijd(WedstrijdSpelersActivity.this, force, wedstrijd);
            ArrayList<GroepLid> leden = team.getGroepLeden(WedstrijdSpelersActivity.this, force);
            // Each member's face photo bitmap is loaded here, off the UI thread.
            for (GroepLid lid : leden) {
                lid.loadPasfotoGezichtBitmap(WedstrijdSpelersActivity.this);
            }
            ArrayList<Opstelling> basisOpstellingen = Opstelling.getBasisOpstellingenPerGroep(WedstrijdSpelersActivity.this, force, team);
            Opstelling wedstrijdOpstelling;
            // Picks the lineup. If opstellingId is above 0, that lineup is fetched. If it is 0 and
            // the team has, say, two base lineups, the first is cloned into a match lineup. With
            // no base lineups, the result is null.
            if (wedstrijd.getOpstellingId() > 0) {
                CustomLog.i("Wedstrijd has opstelling");
                wedstrijdOpstelling = Opstelling.create(Opstelling.class, wedstrijd.getOpstellingId());
                wedstrijdOpstelling.setFetched(false);
                wedstrijdOpstelling.fetch(WedstrijdSpelersActivity.this, force);
                CustomLog.i("ID: " + wedstrijdOpstelling.getId() + ", SiteID: " + wedstrijdOpstelling.getSiteId());
            } else if (basisOpstellingen.size() > 0) {
                CustomLog.i("Cloning opstelling");
                wedstrijdOpstelling = basisOpstellingen.get(0).cloneWedstrijdOpstelling(WedstrijdSpelersActivity.this);
            } else {
                wedstrijdOpstelling = null;
            }
            // Afwezigen, gastspelers and leden are always attached to the wedstrijd; the lineup is
            // set, and lineup and wedstrijd are saved, only when a lineup exists.
            wedstrijd.setAfwezigen(afwezigen);
            wedstrijd.setGastspelers(gastspelers);
            wedstrijd.setLeden(leden);
            if (wedstrijdOpstelling != null) {
                wedstrijd.setOpstelling(wedstrijdOpstelling);

                // The lineup is saved first and the match after it, both on this worker thread.
                wedstrijdOpstelling.save(WedstrijdSpelersActivity.this);
                wedstrijd.save(WedstrijdSpelersActivity.this);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The guard skips building the screen when doInBackground already called finish() for
            // a match with events.
            if (isFinishing()) return;
            createSpelersTable(llAfwezigen, addAfwezigeClick, wedstrijd.getAfwezigen(), "Afwezigen", "Afwezige verwijderen", "Weet u zeker dat u deze speler weer wilt aanmelden?");
            createSpelersTable(llGastspelers, addGastspelerClick, wedstrijd.getGastspelers(), "Gastspelers", "Gastspeler verwijderen","Weet u zeker dat u deze gastspeler wilt afmelden?");
            // The edit button gets a listener only when a lineup exists. Without one, tapping it
            // does nothing.
            if (wedstrijd.getOpstelling(WedstrijdSpelersActivity.this) != null) {
                loadOpstelling();
                editOpstellingButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                    Intent opstellingIntent = new Intent(WedstrijdSpelersActivity.this, WedstrijdOpstellingActivity.class);
                    opstellingIntent.putExtra("wedstrijdId", wedstrijdId);
                    // Request code 1. onActivityResult does not check the code or the result.
                    startActivityForResult(opstellingIntent, 1);
                }});
            }

            finishLoading();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // On any return, the lineup is reloaded by the match's lineup id without forcing, so edits
        // made in the editor show when redrawn.
        wedstrijd.setOpstelling(Opstelling.get(this, Opstelling.class, wedstrijd.getOpstellingId(), false));
        loadOpstelling();
    }
}
