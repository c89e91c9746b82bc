/*
 * Edits the lineup for one match, whose id arrives in the intent as "wedstrijdId" (0 if absent).
 * The content loader fetches the match, its team, the team's base lineups, absentees, guest
 * players and members in the background. It attaches those lists to the match, then hands the
 * lineup and the match's present players to OpstellingView. The view reports edits through
 * opstellingChanged, which saves every position and the lineup on a new thread. The revert menu
 * item lists the base lineups; picking one deletes the match lineup's stored positions and copies
 * the chosen base positions in their place.
 */
package com.dordezo.clubassistent.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.dordezo.clubassistent.CustomLog;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.layout.OpstellingView;
import com.dordezo.clubassistent.model.Groep;
import com.dordezo.clubassistent.model.GroepLid;
import com.dordezo.clubassistent.model.Opstelling;
import com.dordezo.clubassistent.model.OpstellingsPlaats;
import com.dordezo.clubassistent.model.Wedstrijd;
import com.dordezo.clubassistent.model.WedstrijdAfwezige;
import com.dordezo.clubassistent.model.WedstrijdGastspeler;
import com.dordezo.clubassistent.storage.SQLiteHelper;

import java.util.ArrayList;

public class WedstrijdOpstellingActivity extends GlobalMenuActivity implements DialogInterface.OnClickListener, OpstellingView.ChangeListener {

    private int wedstrijdId;

    private Wedstrijd wedstrijd;
    private ArrayList<Opstelling> basisOpstellingen;

    private OpstellingView opstellingView;

    /**
     * Item id of the revert action, matched in onOptionsItemSelected.
     */
    public static final int REVERT_ITEM = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_wedstrijd_opstelling, R.string.title_activity_wedstrijd_opstelling);
        opstellingView = (OpstellingView) findViewById(R.id.editopstelling_opstellingview);
        opstellingView.setChangeListener(this);

        Intent intent = getIntent();
        wedstrijdId = intent.getIntExtra("wedstrijdId", 0);

        startLoading(false);
    }

    @Override
    protected AsyncTask<Boolean, Void, Void> getContentLoader() {
        return new ContentLoader();
    }

    @Override
    protected boolean hasRefresh() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem revertItem = menu.add(0, REVERT_ITEM, 0, "Basisopstelling terugzetten");
        revertItem.setIcon(R.drawable.ic_action_replay);
        revertItem.setVisible(true);
        MenuItemCompat.setShowAsAction(revertItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled;

        switch (id) {
            case REVERT_ITEM:
                revertClick();
                // Marked handled so the superclass is not asked about the revert item.
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    private void revertClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Kies een basisopstelling");

        // Names are listed in the same order as basisOpstellingen, so the index the dialog reports
        // in onClick maps back to the same lineup.
        String[] basisOpstellingNamen = new String[basisOpstellingen.size()];
        int i = 0;
        for (Opstelling basisOpstelling : basisOpstellingen) {
            basisOpstellingNamen[i] = basisOpstelling.getNaam();
            i++;
        }

        builder.setItems(basisOpstellingNamen, this);
        builder.create().show();
    }

    /**
     * Called by the base-lineup list dialog, with which as the index of the tapped name.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Opstelling basisOpstelling = basisOpstellingen.get(which);
        Opstelling wedstrijdOpstelling = wedstrijd.getOpstelling(this);

        // Deletes the match lineup's stored positions by its id before the copies are saved, so
        // the old positions do not remain beside the new ones.
        String sql = "DELETE FROM ca_opstelling_plaatsen WHERE opstelling_id = " + wedstrijdOpstelling.getId();
        SQLiteHelper.query(sql, this);

        CustomLog.i("Cloning " + basisOpstelling.getPlaatsen().size() + " plaatsen");
        ArrayList<OpstellingsPlaats> wedstrijdPlaatsen = new ArrayList<>();
        for (OpstellingsPlaats basisPlaats : basisOpstelling.getPlaatsen()) {
            // Each copy keeps position, player and visibility of the base position but belongs to
            // the match lineup. Each is saved at once and collected for the in-memory list.
            OpstellingsPlaats wedstrijdPlaats = new OpstellingsPlaats();
            wedstrijdPlaats.setOpstelling(wedstrijdOpstelling);
            wedstrijdPlaats.setPositie(basisPlaats.getPositie());
            wedstrijdPlaats.setSpeler(basisPlaats.getSpeler());
            wedstrijdPlaats.setVisible(basisPlaats.isVisible());
            wedstrijdPlaats.save(this, false);
            wedstrijdPlaatsen.add(wedstrijdPlaats);
        }
        // Replaces the in-memory positions, so the view reload below shows the copies.
        wedstrijdOpstelling.setPlaatsen(wedstrijdPlaatsen);

        // Refreshes the view first, then runs the same background save as for any manual change.
        loadOpstelling();
        opstellingChanged();
    }

    private void loadOpstelling() {
        opstellingView.setOpstelling(wedstrijd.getOpstelling(this), wedstrijd.getAlleAanwezigen());
    }

    @Override
    public void opstellingChanged() {
        // Without a lineup nothing is saved. Otherwise every position is saved before the lineup
        // itself, all on a new thread.
        final Opstelling opstelling = wedstrijd.getOpstelling(this);
        if (opstelling != null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (opstelling != null){
                        for (OpstellingsPlaats plaats : opstelling.getPlaatsen()){
                            plaats.save(WedstrijdOpstellingActivity.this);
                        }
                        opstelling.save(WedstrijdOpstellingActivity.this);
                    }
                }
            }).start();
            // Runs on the UI thread right after the thread is started, not after the saves have
            // finished.
            opstelling.setFetched(false);
        }
    }

    private class ContentLoader extends AsyncTask<Boolean, Void, Void> {

        @Override
        protected Void doInBackground(Boolean... params) {
            boolean forceDownload = params[0];

            // The match must load first, because the team lookup uses its team id and every later
            // fetch needs the match or the team.
            wedstrijd = Wedstrijd.get(WedstrijdOpstellingActivity.this, Wedstrijd.class, wedstrijdId, forceDownload);
            Groep team = Groep.get(WedstrijdOpstellingActivity.this, Groep.class, wedstrijd.getTeamId(), forceDownload);

            basisOpstellingen = Opstelling.getBasisOpstellingenPerGroep(WedstrijdOpstellingActivity.this, forceDownload, team);

            ArrayList<WedstrijdAfwezige> afwezigen = WedstrijdAfwezige.getAfwezigenByWedstrijd(WedstrijdOpstellingActivity.this, forceDownload, wedstrijd);
            ArrayList<WedstrijdGastspeler> gastspelers = WedstrijdGastspeler.getGastspelersByWedstrijd(WedstrijdOpstellingActivity.this, forceDownload, wedstrijd);
            ArrayList<GroepLid> leden = team.getGroepLeden(WedstrijdOpstellingActivity.this, forceDownload);

            // Attached to the match before onPostExecute passes wedstrijd.getAlleAanwezigen() to
            // the view.
            wedstrijd.setAfwezigen(afwezigen);
            wedstrijd.setGastspelers(gastspelers);
            wedstrijd.setLeden(leden);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            loadOpstelling();
            finishLoading();
        }
    }
}
