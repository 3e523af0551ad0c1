/*
 * Shows CountryItem names in a filterable list, matching typed text anywhere in the name
 * regardless of case. countries holds the full list and filteredCountries holds what is shown, and
 * every count, item and row lookup goes through filteredCountries. CountryFilter reads countries
 * and builds a new list each time, which publishResults installs before notifying the view.
 * setCountries replaces both lists at once, so a new source starts unfiltered.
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
import com.talvabex.model.CountryItem;

import java.util.ArrayList;
import java.util.List;

public class CountryAdapter extends ArrayAdapter<CountryItem> implements Filterable {

    private Context context;
    private ArrayList<CountryItem> countries;
    /**
     * A scratch reference, reassigned on every getView call, for the row currently being bound.
     */
    CountryViewHolder holder = null;
    private CountryFilter filter;

    private ArrayList<CountryItem> filteredCountries;

    public CountryAdapter(Context context, int textViewResourceId, ArrayList<CountryItem> countries) {
        super(context, textViewResourceId, countries);
        this.context = context;
        this.countries = countries;
        // No filter is applied at first, so both fields point to the same list.
        filteredCountries = countries;
    }

    public ArrayList<CountryItem> getFilteredCountries() {
        return filteredCountries;
    }

    public void setCountries(ArrayList<CountryItem> countries) {
        this.countries = countries;
        // Any earlier filter result is discarded along with the old list.
        this.filteredCountries = countries;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filteredCountries.size();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new CountryFilter();
        }
        return filter;
    }

    @Override
    public CountryItem getItem(int i) {
        return filteredCountries.get(i);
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
            holder = new CountryViewHolder();
            holder.countryName = (TextView) convertView.findViewById(R.id.textCity);
            convertView.setTag(holder);
        } else {
            holder = (CountryViewHolder) convertView.getTag();
        }
        CountryItem countryItem = filteredCountries.get(i);
        holder.countryName.setText(countryItem.getCountryName());
        return convertView;
    }

    private class CountryViewHolder {
        TextView countryName;
    }

    private class CountryFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();
            // Null or empty text shows everything. For example, "ind" becomes "IND" and keeps
            // names such as India and Indonesia.
            if (charSequence != null && charSequence.length() > 0) {
                List<CountryItem> listFilterCity = new ArrayList<>();
                for (int i = 0; i < countries.size(); i++) {
                    if (countries.get(i).getCountryName().toUpperCase().contains(charSequence.toString().toUpperCase())) {
                        listFilterCity.add(countries.get(i));
                    }
                }
                filterResults.count = listFilterCity.size();
                filterResults.values = listFilterCity;
            } else {
                // The no-filter case copies the full list, so the shown list is a separate object
                // from countries.
                List<CountryItem> listAllCity = new ArrayList<>(countries);
                filterResults.count = listAllCity.size();
                filterResults.values = listAllCity;
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the UI thread. The cast holds because both branches build an ArrayList.
            filteredCountries = (ArrayList<CountryItem>) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
