/*
 * Fragment that lists a group's members from the "groepLeden" argument. It inserts a role header
 * each time the role changes, and adds a clickable row and a divider for each member. A member
 * click is forwarded to the hosting GroepInfoActivity. With no members, only the empty-list label
 * is shown.
 */
package com.dordezo.clubassistent.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.activities.GroepInfoActivity;
import com.dordezo.clubassistent.model.GroepLid;

import java.util.ArrayList;

public class GroepInfoLedenFragment extends Fragment {

    private ArrayList<GroepLid> groepLeden;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_groep_info_leden, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        Bundle args = getArguments();
        // The argument is cast to an ArrayList of GroepLid without a check; a missing argument
        // gives null, which the check below handles.
        groepLeden = (ArrayList<GroepLid>) args.getSerializable("groepLeden");

        LayoutInflater inflater = getActivity().getLayoutInflater();

        LinearLayout llGroepLeden = (LinearLayout) getView().findViewById(R.id.groepinformatie_llGroepLeden);
        // Old rows are dropped so a recreated view doesn't repeat the list.
        llGroepLeden.removeAllViewsInLayout();

        TextView tvGeenLeden = (TextView) getView().findViewById(R.id.groepinformatie_txtLblLeden);

        if ((groepLeden != null) && (groepLeden.size() > 0)) {

            // Holds the previous member's role; starting empty means the first member gets a
            // header unless its own role is empty.
            String rol = "";
            for (final GroepLid groepLid : groepLeden) {

                // Headers follow role changes, not distinct roles, so roles A, A, B, A give three
                // headers: A, B, then A again.
                if (!rol.equals(groepLid.getRol())) {

                    View trHeader = inflater.inflate(R.layout.tablerow_header, null);

                    TextView tvRol = (TextView) trHeader.findViewById(R.id.tablerow_tvContent);
                    tvRol.setText(groepLid.getRol());

                    // Only the first header reaches here while rol is still empty, so only that
                    // header gets zero margins.
                    if (rol.equals("")) {

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        params.setMargins(0, 0, 0, 0);

                        tvRol.setLayoutParams(params);

                    }

                    llGroepLeden.addView(trHeader);

                }

                TableRow trLid = (TableRow) inflater.inflate(R.layout.tablerow_text, null);

                TextView tvLidNaam = (TextView) trLid.findViewById(R.id.tablerow_tvContent);
                tvLidNaam.setText(groepLid.getNaam());

                llGroepLeden.addView(trLid);

                // The host must be a GroepInfoActivity for the click cast to succeed.
                trLid.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((GroepInfoActivity) getActivity()).lidClicked(groepLid);
                    }
                });

                TableRow trLid_divider = (TableRow) inflater.inflate(R.layout.row_divider, null);
                llGroepLeden.addView(trLid_divider);

                rol = groepLid.getRol();
            }

            tvGeenLeden.setVisibility(View.GONE);
        } else {

            tvGeenLeden.setVisibility(View.VISIBLE);

        }
    }
}
