/*
 * Lists state names in a filterable adapter that keeps two lists: the full list passed in and the
 * filtered list that getCount, getItem and getView read. StateFilter builds a case-insensitive
 * substring match on the state name. publishResults swaps that result into the filtered list and
 * redraws.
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
import com.talvabex.model.StateItem;

import java.util.ArrayList;

/**
 * Filterable adapter that lists state names.
 */
public class StateAdapter extends ArrayAdapter<StateItem> implements Filterable {


     private ArrayList<StateItem> items;
     private ArrayList<StateItem> filteredItems;
     private Context context;
     StateViewHolder viewHolder=null;
     private StateFilter filter;

    /**
     * Both lists start as the same object that is also handed to the ArrayAdapter superclass.
     */
    public StateAdapter(Context context, int textViewResourceId, ArrayList<StateItem> items) {
       super(context, textViewResourceId, items);
        this.context=context;
        this.items = items;
        this.filteredItems=items;
    }

    /**
     * Returns whatever list is currently shown, which is the full list until a non-empty filter
     * runs.
     */
    public ArrayList<StateItem> getFilteredItems(){
        return this.filteredItems;
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public Filter getFilter() {
        // One filter instance is created lazily and reused for every query.
        if (filter==null)
            filter=new StateFilter();
        return filter;
    }

    @Override
    public StateItem getItem(int position) {
        return filteredItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mytextview, null);
            viewHolder=new StateViewHolder();
            viewHolder.cityText = (TextView) convertView.findViewById(R.id.textCity);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (StateViewHolder) convertView.getTag();
        }
        // Text comes from the filtered list, so positions match getCount and getItem.
        viewHolder.cityText.setText(filteredItems.get(position).getStateName());
        return convertView;
    }

    /**
     * This internal class is used to hold layout views and is used to recycle
     * list item
     */
    private class StateViewHolder {
        TextView cityText;
    }


    private class StateFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            if (constraint != null && constraint.length() > 0) {
                ArrayList<StateItem> tempList=new ArrayList<StateItem>();

                for(int i=0;i<items.size();i++) {

                    // Both sides are uppercased, so "tex" matches "Texas" wherever it occurs in
                    // the name.
                    if(items.get(i).getStateName().toUpperCase().contains(constraint.toString().toUpperCase()))
                        tempList.add(items.get(i));
                }
                filterResults.count = tempList.size();
                filterResults.values = tempList;
            } else {
                // Hand back the full list; the displayed list is only swapped on the UI thread
                filterResults.count = items.size();
                // A null or empty constraint restores the unfiltered list itself rather than a
                // copy.
                filterResults.values = items;
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
        // The cast holds because both branches of performFiltering store an ArrayList of
        // StateItem.
        filteredItems = (ArrayList<StateItem>) results.values;
            notifyDataSetChanged();
        }
    }
}
