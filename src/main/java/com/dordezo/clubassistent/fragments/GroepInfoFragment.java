/*
 * Fragment that fills the group information screen from a Groep passed as the "groep" argument.
 * After the layout is inflated, onViewCreated sets the member counts and builds one table row plus
 * a divider for each training. It also shows or hides the training header, the selection-team
 * block and the team message, depending on what the group holds. Every view is looked up through
 * the hosting activity rather than through the fragment's own view.
 */
package com.dordezo.clubassistent.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.model.Groep;
import com.dordezo.clubassistent.model.Training;

public class GroepInfoFragment extends Fragment {

    private Groep groep;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_groep_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle b = getArguments();
        groep = (Groep) b.getSerializable("groep");

        // Trainingen
        TableLayout tlGroepTrainingen = (TableLayout) getActivity().findViewById(R.id.groepinformatie_tlGroepTrainingen);
        // Clearing first keeps rows from piling up when the view is created again.
        tlGroepTrainingen.removeAllViewsInLayout();

        TextView lblAantalSpelers = (TextView) getActivity().findViewById(R.id.groepinformatie_lblAantalSpelers);
        // The count and label are joined with a space, so 12 players gives "12 " followed by the
        // label text.
        lblAantalSpelers.setText(groep.getAantalSpelers() + " " + getResources().getString(R.string.activity_groep_info_spelers));
        // With zero players this line is hidden, but the other-members line below is shown even at
        // zero.
        if (groep.getAantalSpelers() == 0)
            lblAantalSpelers.setVisibility(View.GONE);

        TextView lblAantalOverigeLeden = (TextView) getActivity().findViewById(R.id.groepinformatie_lblAantalOverigeLeden);
        lblAantalOverigeLeden.setText(groep.getAantalOverigeLeden() + " " + getResources().getString(R.string.activity_groep_info_overige_leden));

        if (groep.hasTrainingen()) {
            tlGroepTrainingen.setVerticalGravity(Gravity.CENTER_VERTICAL);

            LayoutInflater inflater = getActivity().getLayoutInflater();

            // Each training adds a data row and then a divider row, so three trainings give six
            // table rows.
            for (Training training : groep.getTrainingen()) {
                TableRow trTraining = (TableRow) inflater.inflate(R.layout.tablerow_training, null);

                TextView dag = (TextView) trTraining.findViewById(R.id.tablerow_trainingDag);
                // Two leading spaces indent the day text within its cell.
                dag.setText("  " + training.getDag());

                TextView tijd = (TextView) trTraining.findViewById(R.id.tablerow_trainingTijd);
                tijd.setText(training.getTijd());

                TextView veld = (TextView) trTraining.findViewById(R.id.tablerow_trainingVeld);
                veld.setText(training.getVeld());

                tlGroepTrainingen.addView(trTraining);

                TableRow tr_divider_training = (TableRow) inflater.inflate(R.layout.row_divider, null);
                tlGroepTrainingen.addView(tr_divider_training);
            }
        } else {
            // Without trainings the section header is hidden, so no empty heading remains.
            View trainingenHeader = getActivity().findViewById(R.id.groepinformatie_lblTrainingen);
            trainingenHeader.setVisibility(View.GONE);
        }

        // Selectie Teams
        if (groep.hasSelectieTeams()) {
            // The block is only made visible here; when the group has no selection teams, it keeps
            // whatever visibility the layout gives it.
            LinearLayout llSelectie = (LinearLayout) getActivity().findViewById(R.id.groepinformatie_llSelectie);
            llSelectie.setVisibility(View.VISIBLE);

            TextView tvSelectieTeams = (TextView) getActivity().findViewById(R.id.groepinformatie_tvSelectie);
            tvSelectieTeams.setText(groep.getSelectieTeams());
        }

        // Team Bericht
        TextView tvTeamBericht = (TextView) getActivity().findViewById(R.id.groepinformatie_teamBericht);
        // The team message is shown only when the group is marked as own and also has a message;
        // otherwise it is hidden.
        if (groep.isEigen() && groep.hasTeamBericht()) {
            tvTeamBericht.setText(groep.getTeamBericht());
        } else {
            tvTeamBericht.setVisibility(View.GONE);
        }
    }

}
