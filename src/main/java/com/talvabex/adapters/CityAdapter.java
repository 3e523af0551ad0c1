/*
 * Shows CityItem names in a filterable list and narrows them by a case-insensitive substring
 * match. cities holds the full list and filteredCities holds what is shown; the count, the items
 * and the rows all read filteredCities. CityFilter builds a match list from cities, and
 * publishResults swaps it in and notifies the view.
 */
package com.talvabex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.talvabex.R;
import com.talvabex.model.CityItem;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends ArrayAdapter<CityItem> implements Filterable{

	private Context context;
	private ArrayList<CityItem> cities;
	/**
	 * A scratch reference, reset on every getView call, that holds the holder of the row being
	 * bound.
	 */
	CityViewHolder holder = null;
	private CityFilter filter;

	private ArrayList<CityItem> filteredCities;

	public CityAdapter(Context context, int textViewResourceId,ArrayList<CityItem> cities) {
		super(context,textViewResourceId,cities);
		this.context = context;
		this.cities = cities;
		// No filter is applied at first, so both fields refer to the same list.
		filteredCities = cities;
	}

	public ArrayList<CityItem> getFilteredCities(){
		return filteredCities;
	}

	@Override
	public int getCount() {
		return filteredCities.size();
	}

	@Override
	public Filter getFilter() {
		if (filter == null){
			filter = new CityFilter();
		}
		return filter;
	}
	
	@Override
	public CityItem getItem(int i) {
		return filteredCities.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.mytextview, null);
			holder = new CityViewHolder();
			holder.cityName = (TextView) convertView.findViewById(R.id.textCity);
			convertView.setTag(holder);
		} else {
			holder = (CityViewHolder) convertView.getTag();
		}
		CityItem cityItem = filteredCities.get(i);
		holder.cityName.setText(cityItem.getName());
		return convertView;
	}

	private class CityViewHolder {
		TextView cityName;
	}

	private class CityFilter extends Filter{

		@Override
		protected FilterResults performFiltering(CharSequence charSequence) {
			FilterResults filterResults = new FilterResults();
			// Null or empty text means no filter. For example, "del" is upper-cased to "DEL" and
			// matches any name whose upper-cased form contains it.
			if(charSequence!=null && charSequence.length() > 0){
				List<CityItem> listFilterCity = new ArrayList<CityItem>();
				for(int i=0; i<cities.size(); i++){
					if(cities.get(i).getName().toUpperCase().contains(charSequence.toString().toUpperCase())){
						listFilterCity.add(cities.get(i));
					}
				}
				filterResults.count = listFilterCity.size();
				filterResults.values = listFilterCity;
			} else {
				filterResults.count = cities.size();
				// An empty query hands back the full list object itself, so filteredCities and
				// cities become the same list again.
				filterResults.values = cities;
			}

			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
			// Runs on the UI thread. The cast holds because both branches produce an ArrayList.
			filteredCities = (ArrayList<CityItem>) filterResults.values;
			notifyDataSetChanged();
		}
	}

}
