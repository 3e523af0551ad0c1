/*
 * Binds a list of SelectableItem2 objects to list rows, each showing the item name and a mark
 * whose visibility and color come from the item's selection type compared with TagSearch
 * constants. getView inflates multiple_city_item only when no recycled row is offered, keeps the
 * two looked-up text views in a CityViewHolder stored as the row's tag, and reuses them on later
 * calls. The list is kept by reference, so the next getCount or getView call sees changes the
 * caller makes to it.
 */
package com.talvabex.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvabex.R;
import com.talvabex.activities.TagSearch;
import com.talvabex.model.SelectableItem2;

import java.util.ArrayList;

public class CityListAdapter extends BaseAdapter {

    Context context;
    private ArrayList<SelectableItem2> items;
    /**
     * Kept as a field, but each getView call overwrites it with the holder of the row being bound,
     * so it carries nothing from one row to the next.
     */
    CityViewHolder holder = null;

    public CityListAdapter(Context context, ArrayList<SelectableItem2> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SelectableItem2 getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflating with a null parent means the parent does not apply the layout params
            // declared on the item layout's root.
            convertView = mInflater.inflate(R.layout.multiple_city_item, null);

            holder = new CityViewHolder();
            holder.cityNameTextView = (TextView) convertView.findViewById(R.id.mTxtCity);
            holder.selectedMarkTextView = (TextView) convertView.findViewById(R.id.arrowState);

            convertView.setTag(holder);
        } else {
            holder = (CityViewHolder) convertView.getTag();
        }

        holder.cityNameTextView.setText(items.get(position).getName());
        // Unselected rows use GONE so the mark takes no space; every other type makes it visible.
        if (items.get(position).getSelectedItemType() == TagSearch.UNSELECTED_TYPE) {
            holder.selectedMarkTextView.setVisibility(View.GONE);
        } else {
            holder.selectedMarkTextView.setVisibility(View.VISIBLE);
            // Only SELECTED_TYPE sets the teal color; other visible types keep whatever text color
            // the recycled view last had or the layout default.
            if (items.get(position).getSelectedItemType() == TagSearch.SELECTED_TYPE)
                holder.selectedMarkTextView.setTextColor(Color.parseColor("#009688"));
        }

        return convertView;
    }

    private class CityViewHolder {
        TextView cityNameTextView;
        TextView selectedMarkTextView;
    }
}
