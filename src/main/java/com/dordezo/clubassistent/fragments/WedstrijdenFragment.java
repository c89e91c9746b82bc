/*
 * Loads a list of matches or results in the background and shows them in a table grouped by date,
 * or shows a message when the list is empty. The "type" argument picks one of six lists: upcoming
 * matches or results, for all teams, for the user's own and favourite teams, or for one team.
 * onViewCreated reads the arguments and then starts loading. ContentLoader fills the shared
 * wedstrijden list off the UI thread. Its onPostExecute then either builds the table through
 * createWedstrijdenTabel and fillView or picks an empty-list message, and always ends with
 * finishLoading.
 */
package com.dordezo.clubassistent.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.activities.ClubActivity;
import com.dordezo.clubassistent.activities.GlobalLayoutActivity;
import com.dordezo.clubassistent.activities.GroepInfoActivity;
import com.dordezo.clubassistent.activities.WedstrijdSpelersActivity;
import com.dordezo.clubassistent.model.Groep;
import com.dordezo.clubassistent.model.Wedstrijd;

import java.util.ArrayList;
import java.util.Collections;

public class WedstrijdenFragment extends LoaderFragment {
    
    /**
     * Codes 0 to 2 select upcoming matches and codes 3 to 5 select results;
     * createWedstrijdenTabel, doInBackground and onPostExecute all branch on this split.
     */
    public static final int			MIJN_WEDSTRIJDEN = 0;
    public static final int			ALLE_WEDSTRIJDEN = 1;
    public static final int			TEAM_WEDSTRIJDEN = 2;
    public static final int			MIJN_UITSLAGEN = 3;
    public static final int			ALLE_UITSLAGEN = 4;
    public static final int			TEAM_UITSLAGEN = 5;
    
    /**
     * Set to true only by the two "mijn" cases before they scan the groups, and cleared as soon as
     * an own or favourite group is found; onPostExecute reads it to choose the favourites message
     * over the usual empty text.
     */
    private boolean needFavTeams = false;
    
    /**
     * Null until the first load; doInBackground only fetches again when it is null or a download
     * is forced, so otherwise the earlier list is shown again.
     */
    private ArrayList<Wedstrijd> wedstrijden;
    private int type;
    private Groep team;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_wedstrijden);
    }
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		Bundle args = getArguments();
        // type and team must be set before startLoading, because the background loader switches on
        // type and the two team cases pass team to the queries; for other types team may be null.
        type = args.getInt("type");
        
        team = (Groep) args.getSerializable("groep");
        
        boolean forceDownload = args.getBoolean("forceDownload");
        startLoading(forceDownload);
    }

    @Override
    protected AsyncTask<Boolean, Void, Void> getContentLoader() {
        return new ContentLoader();
    }
    
    /**
	 * Met behulp van de eerder opgevraagde speelschema informatie, wordt per dag de speelschemainformatie getoond.
	 */
	protected void createWedstrijdenTabel() {
		// Reached only from onPostExecute when the list holds at least one match, so the table is
		// never built for an empty list.
		TableLayout tlWedstrijden = (TableLayout)this.getView().findViewById(R.id.wedstrijdenactivity_tlWedstrijden);

		// Kijk naar uitslagen of naar een lijst van wedstrijden?
		if (type == MIJN_WEDSTRIJDEN || type == ALLE_WEDSTRIJDEN || type == TEAM_WEDSTRIJDEN) {
			fillView(tlWedstrijden, false);
		} else {
			fillView(tlWedstrijden, true);
		}
	}
	
	/**
	 * Clears the table and appends, for each match in list order, an optional date header, the
	 * match row and a divider; a header is added whenever the date differs from the one before.
	 * Example: dates A, A, B give header A, row, divider, row, divider, header B, row, divider.
	 */
	private void fillView(TableLayout view, boolean isUitslagen) {
		view.removeAllViewsInLayout();
		String vorigeDatum = "";
		
		// Voor iedere wedstrijd...
		for (final Wedstrijd wedstrijd : wedstrijden) {
			LayoutInflater inflater = getActivity().getLayoutInflater();

			// Als de datum anders is, maak een nieuw element aan.
			if (!vorigeDatum.equals(wedstrijd.getDatum())) {
			    // Wedstrijd_rij_datum toevoegen
	            View trHeader = inflater.inflate(R.layout.tablerow_header, null);
	            TextView tvDatum = (TextView) trHeader.findViewById(R.id.tablerow_tvContent);
	            tvDatum.setText(wedstrijd.getDatum());
	            
	            // Minder ruimte onder eerste wedstrijd
	            if (vorigeDatum.equals("")) {
	                // Only the first date header gets zero margins, because vorigeDatum still
	                // holds its starting value only before the first header.
	                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	                params.setMargins(0, 0, 0, 0);
	                tvDatum.setLayoutParams(params);
	            }
	            
	            view.addView(trHeader);
			}

			// Tablerow inflaten
			final TableRow trWedstrijd = (TableRow) inflater.inflate(R.layout.tablerow_wedstrijd, null);
			
			// Type
			TextView type = (TextView) trWedstrijd.findViewById(R.id.Type);
			String strType = wedstrijd.getType();
			type.setText(strType);

			// Tijdstip
			TextView tijd = (TextView) trWedstrijd.findViewById(R.id.Tijd);
			// A cancelled match shows the cancellation text in place of its time, and its
			// departure time is then never shown.
			if (wedstrijd.isAfgelast()) {
				String afgelast = getResources().getString(R.string.afgelast);
				tijd.setText(afgelast);
			} else {
				String strTijd = wedstrijd.getTijd();
				// The departure time is added in brackets only in the upcoming lists, and only
				// when it is set and not "0"; for example "14:30" with departure "13:45" becomes
				// "14:30 (13:45)".
				if (!isUitslagen && wedstrijd.getVertrektijd() != null && !wedstrijd.getVertrektijd().equals("0"))
					strTijd += " (" + wedstrijd.getVertrektijd() + ")";
	         
				tijd.setText(strTijd);
			}
			
			TextView team = (TextView) trWedstrijd.findViewById(R.id.Team);
			TextView tegenstander = (TextView) trWedstrijd.findViewById(R.id.Tegenstander);
			// For a home match the own team is in the left column and the opponent in the right;
			// an away match swaps them. In both cases the own team's name is bold and opens the
			// group info screen, and the opponent's name opens its club screen.
			if (! wedstrijd.isUit()) {
				team.setText(wedstrijd.getTeam());
				
				tegenstander.setText(wedstrijd.getTegenstander());
				
				team.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
				addTeamClickListener(team, wedstrijd.getTeamId());
				addClubClickListener(tegenstander, wedstrijd.getTegenstanderClub());
			} else {
				team.setText(wedstrijd.getTegenstander());
				
				tegenstander.setText(wedstrijd.getTeam());
				tegenstander.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
				
				addTeamClickListener(tegenstander, wedstrijd.getTeamId());
				addClubClickListener(team, wedstrijd.getTegenstanderClub());
			}
			
			// Uitslag
			TextView uitslag = (TextView) trWedstrijd.findViewById(R.id.Uitslag);
			if (isUitslagen) {
			    uitslag.setText(wedstrijd.getUitslag());
			} else {
			    // Upcoming matches have no result, so the result column is removed from the layout
			    // rather than left empty.
			    uitslag.setVisibility(View.GONE);
			}
			
			// Stel een inline tag in
			trWedstrijd.setTag(wedstrijd);

			// Link toevoegen voor trainers. The activity is taken here and the link set on the UI
			// thread, since the screen may be left before the thread gets to it.
			final GlobalLayoutActivity activity = (GlobalLayoutActivity) getActivity();
			// One thread per row decides whether the whole row becomes clickable. It uses the
			// fragment's team when one was given, otherwise it loads the group by the match's team
			// id. The link is added only if the user is trainer of that group and the app manager
			// reports line-ups.
			new Thread(new Runnable() {
				@Override
				public void run() {
				    Groep groep;
				    if (WedstrijdenFragment.this.team != null) {
				        groep = WedstrijdenFragment.this.team;
				    } else {
				        groep = Groep.get(activity, Groep.class, wedstrijd.getTeamId());
				    }
				    
					if (groep.isTrainer() && activity.getAppManager().hasOpstellingen()) {
						final View.OnClickListener link = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The match is read from the tag the row got in fillView, so the
								// listener does not need to hold the loop variable.
								Wedstrijd wedstrijd = (Wedstrijd) v.getTag();

								// Start de WedstrijdSpelersActivity voor deze wedstrijd
								Intent wedstrijdInfoIntent = new Intent(getActivity(), 
								        WedstrijdSpelersActivity.class);
								wedstrijdInfoIntent.putExtra("wedstrijdId", wedstrijd.getId());
								getActivity().startActivity(wedstrijdInfoIntent);
							}
						};
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The listener is set through runOnUiThread, since views may only
								// be changed on the UI thread.
								trWedstrijd.setOnClickListener(link);
							}
						});
					}
				}
			}).start();

			view.addView(trWedstrijd);

			// Wedstrijd_rij_divider toevoegen
			TableRow trWedstrijd_rij_divider = (TableRow) inflater.inflate(R.layout.row_divider, null);
			view.addView(trWedstrijd_rij_divider);

			// Stel de vorige datum in op de huidige datum
			vorigeDatum = wedstrijd.getDatum();
		}
	}
	
	/**
	 * Opens the group info screen, passing the team id as "groepId".
	 */
	private void addTeamClickListener(TextView view, final int teamId) {
	    final GlobalLayoutActivity activity = (GlobalLayoutActivity) getActivity();
	    view.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, GroepInfoActivity.class);
                intent.putExtra("groepId", teamId);
                activity.startActivity(intent);
            }
        });
	}
	
	/**
	 * Opens the club screen with the id as "club". It goes through startActivityWithBack rather
	 * than startActivity, unlike the team link.
	 */
	private void addClubClickListener(TextView view, final int clubId) {
	    final GlobalLayoutActivity activity = (GlobalLayoutActivity) getActivity();
        view.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ClubActivity.class);
                intent.putExtra("club", clubId);
                activity.startActivityWithBack(intent);
            }
        });
	}
    
    /**
     * doInBackground fills wedstrijden and needFavTeams off the UI thread; onPostExecute then runs
     * on the UI thread and reads both.
     */
    private class ContentLoader extends AsyncTask<Boolean, Void, Void> {

        @Override
        protected Void doInBackground(Boolean... params) {
            boolean forceDownload = params[0];
            
            Activity activity = getActivity();
            // Without an activity no query can run, so an empty list is set; this lets
            // onPostExecute's size check run without a null list.
            if (activity == null) {
                wedstrijden = new ArrayList<Wedstrijd>();
            } else if (wedstrijden == null || forceDownload) {
            
                // After the switch the list is sorted with Wedstrijd's own ordering, which
                // fillView then walks to place a date header at each change of date.
                switch (type) {
                case ALLE_WEDSTRIJDEN:
                    wedstrijden = Wedstrijd.getWedstrijdenKomendeWeek(activity, forceDownload);
                    break;
                case MIJN_WEDSTRIJDEN:
                    wedstrijden = new ArrayList<Wedstrijd>();
                    
                    // Voeg iedere wedstrijd van ieder eigen of favoriet team toe
                    ArrayList<Groep> teams = Groep.getAll(activity, forceDownload);
                    // Example: three groups, none own or favourite, leave the list empty and the
                    // flag true, so onPostExecute shows the "no favourite teams" message instead
                    // of "no matches".
                    needFavTeams = true;
                    for (Groep team : teams) {
                        if (! team.isEigen() && ! team.isFavoriet()) {
                            continue;
                        }
                        
                        // Er is een favoriete groep gevonden, dus hoeft dit bericht niet getoond te worden
                        needFavTeams = false;

                        // Voeg wedstrijden toe
                        wedstrijden.addAll(Wedstrijd.getWedstrijdenByTeam(activity, forceDownload, team));
                    }
                    break;
                case TEAM_WEDSTRIJDEN:
                    // Uses the group passed in the arguments, so this type needs a "groep"
                    // argument.
                    wedstrijden = Wedstrijd.getWedstrijdenByTeam(activity, forceDownload, team); 
                    break;
                
                case ALLE_UITSLAGEN:
                    wedstrijden = Wedstrijd.getUitslagenAfgelopenWeek(activity, forceDownload);
                    break;
                case MIJN_UITSLAGEN:
                    wedstrijden = new ArrayList<Wedstrijd>();
                    
                    // Voeg iedere uitslag van ieder eigen of favoriet team toe
                    teams = Groep.getAll(activity, forceDownload);
                    needFavTeams = true;
                    for (Groep team : teams) {
                        if (! team.isEigen() && ! team.isFavoriet()) {
                            continue;
                        }
                        
                        // Er is een favoriete groep gevonden, dus hoeft dit bericht niet getoond te worden
                        needFavTeams = false;

                        // Voeg wedstrijden toe
                        wedstrijden.addAll(Wedstrijd.getUitslagenByTeam(activity, forceDownload, team));
                    }
                    break;
                case TEAM_UITSLAGEN:
                    wedstrijden = Wedstrijd.getUitslagenByTeam(activity, forceDownload, team); 
                    break;
                }
                
                // Alle wedstrijden opnieuw sorteren
                Collections.sort(wedstrijden);
            }
            
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            // The view is gone once the fragment's view has been destroyed; the UI work is then
            // skipped, but finishLoading still runs below.
            if (getView() != null) {
                TextView tvGeenWedstrijden = (TextView) getView().findViewById(R.id.wedstrijdenactivity_tvGeenWedstrijden);
                ScrollView svWedstrijden = (ScrollView) getView().findViewById(R.id.wedstrijdenactivity_svWedstrijden);
                
                // Als er wedstrijden zijn, laat ze zien!
                if (wedstrijden.size() > 0) {
                    tvGeenWedstrijden.setVisibility(View.GONE);
                    svWedstrijden.setVisibility(View.VISIBLE);
                    
                    createWedstrijdenTabel();
                } else {
                    // Toon een "geen wedstrijden" bericht.
                    int geenResultaten = -1;
                    
                    if (needFavTeams) {
                        geenResultaten = R.string.geen_favoriete_teams;
                    } else {
                        switch (type) {
                        case MIJN_WEDSTRIJDEN:
                        case ALLE_WEDSTRIJDEN:
                        case TEAM_WEDSTRIJDEN:
                            geenResultaten = R.string.geen_wedstrijden;
                            break;
                        case MIJN_UITSLAGEN:
                        case ALLE_UITSLAGEN:
                        case TEAM_UITSLAGEN:
                        default:
                            geenResultaten = R.string.geen_uitslagen;
                            break;
                        }
                    }
                    if (geenResultaten > 0) {
                        tvGeenWedstrijden.setText(geenResultaten);
                    }
                    tvGeenWedstrijden.setVisibility(View.VISIBLE);
                    svWedstrijden.setVisibility(View.GONE);
                }
            }
            // Called on both paths and also when the view is gone, so the loading state always
            // ends.
            finishLoading();
        }
    }
}
