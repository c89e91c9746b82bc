/*
 * Fragment showing one group member as a page, built from the "groepLid" argument. Text details
 * are filled on the UI thread. A background task then fetches the member and loads its photo,
 * after which the photo area switches to the image or to a no-photo label. Whenever the page
 * becomes visible, through the hint or on attach, the host GroepLedenActivity is told that this
 * member is the active one.
 */
package com.dordezo.clubassistent.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.activities.GroepLedenActivity;
import com.dordezo.clubassistent.model.GroepLid;

public class GroepLidFragment  extends Fragment {
    private GroepLid groepLid;
    private GroepLedenActivity activity;

    @Override
    public void onAttach(Activity currentActivity) {
        super.onAttach(currentActivity);

        // The host must be a GroepLedenActivity; this reference is also what lets
        // setUserVisibleHint report the member.
        activity = (GroepLedenActivity) currentActivity;

        Bundle args = getArguments();
        groepLid = (GroepLid) args.getSerializable("groepLid");
        // A page made the visible one before it was attached is the active member as well.
        if (getUserVisibleHint())
            activity.setActiefLid(groepLid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	return inflater.inflate(R.layout.fragment_groep_lid, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A new loader starts each time the view is created.
        new ContentLoader().execute();
    }

    /**
     * Handles three states: a loaded bitmap shows the image; no bitmap after loading shows the
     * no-photo text; no bitmap before loading leaves the loader as it is.
     */
    private void showPasfoto(boolean loadingComplete) {
        // The view can be gone when the task ends, in which case nothing changes.
        if (getView() != null) {
            final ImageView ivPasfoto = (ImageView) getView().findViewById(R.id.teamlidactivity_imgPasfoto);
            final ProgressBar loader = (ProgressBar) getView().findViewById(R.id.teamlidactivity_loaderPasfoto);
            final TextView noResults = (TextView) getView().findViewById(R.id.teamlidactivity_tvPasfoto);

            if (groepLid.getPasfotoBitmap() != null) {
                ivPasfoto.setImageBitmap(groepLid.getPasfotoBitmap());
                ivPasfoto.setVisibility(View.VISIBLE);
                loader.setVisibility(View.GONE);
                noResults.setVisibility(View.GONE);
            } else if (loadingComplete) {
                ivPasfoto.setVisibility(View.GONE);
                loader.setVisibility(View.GONE);
                noResults.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override  
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // activity is null before onAttach; onAttach then applies the hint kept by super.
        if (isVisibleToUser && activity != null)
            activity.setActiefLid(groepLid);
    }  

    private class ContentLoader extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            final TextView tvLblNaam = (TextView) getView().findViewById(R.id.teamlidactivity_txtLblNaam);
            tvLblNaam.setText(groepLid.getNaam());

            final TextView tvLblRol = (TextView) getView().findViewById(R.id.teamlidactivity_txtLblFunctie);
            tvLblRol.setText(groepLid.getRol());

            final TextView tvLblEmail = (TextView) getView().findViewById(R.id.teamlidactivity_txtLblEmail);
            // A "-" means no value and shows as blank; several entries separated by ';' each go on
            // their own line, so "a;b" shows as two lines.
            if (groepLid.getEmail().equals("-"))
                tvLblEmail.setText("");
            else
                tvLblEmail.setText(groepLid.getEmail().replace(';', '\n'));

            final TextView tvLblTelefoon = (TextView) getView().findViewById(R.id.teamlidactivity_txtLblTelefoon);
            if (groepLid.getTelefoon().equals("-"))
                tvLblTelefoon.setText("");
            else
                tvLblTelefoon.setText(groepLid.getTelefoon());

            final LinearLayout llPasFoto = (LinearLayout) getView().findViewById(R.id.teamlidactivity_llPasfoto);
            // The photo area gets a fixed height of 350 pixels, set here in code.
            llPasFoto.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 350));

            // Shows a bitmap the member already holds, or otherwise leaves the loader visible
            // while loading runs.
            showPasfoto(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The fetch runs before the photo load, with false as its second argument.
            groepLid.fetch(getActivity(), false);
            groepLid.loadPasfotoBitmap(getActivity());

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            showPasfoto(true);
        }
    }
}
