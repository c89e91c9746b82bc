/*
 * Shows club activities as list rows and narrows them by category. Two lists are kept: `list` is
 * what getItem and getCount read, and `allData` is the full copy taken at construction. The
 * category filter always builds its result from `allData`, and publishResults swaps that result
 * into `list`. Rows are recycled, so each bind sets the shown and hidden state of the location and
 * address parts. Tapping an address starts a map search through the Activity passed in.
 */
package com.dordezo.clubassistent.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.layout.styles.LayoutStyle;
import com.dordezo.clubassistent.model.Activiteit;

import java.util.ArrayList;
import java.util.List;

public class ActiviteitenAdapter extends ArrayAdapter<Activiteit> implements Filterable {
	private Context context;
	private static int resource = R.layout.tablerow_activiteit;
	private ArrayList<Activiteit> list;
	private ArrayList<Activiteit> allData;
	private CategorieFilter categorieFilter;
	private Activity activity;
		
	public ActiviteitenAdapter(Context context, ArrayList<Activiteit> activiteiten, Activity activity) {
		// The superclass gets no data here; the rows come only from `list` through the overridden
		// getItem and getCount.
		super(context, resource);
		this.context = context;
		list = activiteiten;
		// A separate copy, so replacing `list` with a filtered result never loses the activities
		// left out of it.
		allData = new ArrayList<Activiteit>(list);
		this.activity = activity;
	}
	
	@Override
	public Activiteit getItem(int position) {
		return list.get(position);
	}
	
	@Override
    public int getCount() {
        return list.size();
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    if (convertView == null) {
			// The adapter's context must be an Activity, because the cast fails otherwise.
			LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
			convertView = inflater.inflate(resource, parent, false);
		}
		final Activiteit activiteit = getItem(position);
		TextView tvDatum = (TextView) convertView.findViewById(R.id.row_activiteit_datum);
		tvDatum.setText(activiteit.getDatum());
		// The date colour comes from the app style for the given context, so it follows the chosen
		// layout style.
		tvDatum.setTextColor(LayoutStyle.getSubHeaderColor(context));
		
		TextView tvTitel = (TextView) convertView.findViewById(R.id.row_activiteit_titel);
		tvTitel.setText(activiteit.getNaam());
		
		TextView tvBeschrijving = (TextView) convertView.findViewById(R.id.row_activiteit_omschrijving);
		tvBeschrijving.setText(activiteit.getOmschrijvingKort());
		
		// The location header and value are shown only when the location is non-null and not
		// empty; otherwise they are hidden, also in a reused row that showed another activity.
		if (activiteit.getLocatie() != null && !"".equals(activiteit.getLocatie())) {
			TextView tvLocatieHeader = (TextView) convertView.findViewById(R.id.row_activiteit_locatieHeader);
			tvLocatieHeader.setVisibility(View.VISIBLE);
			TextView tvLocatie = (TextView) convertView.findViewById(R.id.row_activiteit_locatie);
			tvLocatie.setText(activiteit.getLocatie());
			tvLocatie.setVisibility(View.VISIBLE);
		} else {
			convertView.findViewById(R.id.row_activiteit_locatieHeader).setVisibility(View.GONE);
			convertView.findViewById(R.id.row_activiteit_locatie).setVisibility(View.GONE);
		}
		if (activiteit.getAdres() != null && !"".equals(activiteit.getAdres())) {
			TextView tvAdresHeader = (TextView) convertView.findViewById(R.id.row_activiteit_adresHeader);
			tvAdresHeader.setVisibility(View.VISIBLE);
			TextView tvAdres = (TextView) convertView.findViewById(R.id.row_activiteit_adres);
			tvAdres.setText(activiteit.getAdres());
			tvAdres.setVisibility(View.VISIBLE);
			
			// Each bind sets a new listener, so a recycled row opens the address of the activity
			// it now shows.
			tvAdres.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A geo URI with coordinates 0,0 and the encoded address as query, so the map
					// app searches for the address text.
					String uri = "geo:0,0?q="+Uri.encode(activiteit.getAdres());
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
					activity.startActivity(intent);
				}
			});
		} else {
			convertView.findViewById(R.id.row_activiteit_adresHeader).setVisibility(View.GONE);
			convertView.findViewById(R.id.row_activiteit_adres).setVisibility(View.GONE);
		}
		
		return convertView;
	}

	@Override
	public Filter getFilter() {
		// Made once and reused on later calls.
		if(categorieFilter == null)
            categorieFilter = new CategorieFilter();
        return categorieFilter;
	}
	
	private class CategorieFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new Filter.FilterResults();
			
			// A null, empty or "Alles" constraint gives the whole list back.
			if (constraint == null || constraint.length() == 0 || constraint.equals("Alles")){
				results.values = allData;
				results.count = allData.size();
			}
			else {
				List<Activiteit> filteredList = new ArrayList<Activiteit>();
				
				for (Activiteit act : allData)
                {
                    // Only categories equal to the constraint are kept, compared with equals, so
                    // the match is exact and case-sensitive.
                    if (act.getCategorie().equals(constraint))
                    {
                    	filteredList.add(act);
                    }
                }

                results.values = filteredList;
                results.count = filteredList.size();
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// The filtered list, also an empty one, replaces the one read by getItem and getCount.
			// allData is untouched, so a later filter can widen the result again.
			list = (ArrayList<Activiteit>) results.values;
			// An empty result invalidates the data set; any other result only reports a change.
			if (results.count == 0)
                notifyDataSetInvalidated();
            else {
                notifyDataSetChanged();
            }
		}
	}
}
