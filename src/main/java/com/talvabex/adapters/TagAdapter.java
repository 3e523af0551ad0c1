/*
 * Shows each SelectableItem's name in a row with an arrow marker whose visibility and color depend
 * on the item's selection type compared against constants from TagSearch. Rows are inflated once
 * and reused through a holder kept as the view's tag.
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
import com.talvabex.model.SelectableItem;

import java.util.ArrayList;

/**
 * This adapter is used to represent a list of tagged items.
 */
public class TagAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<SelectableItem> tags;

    public TagAdapter(Context context, ArrayList<SelectableItem> items) {
        this.context = context;
        this.tags = items;
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public SelectableItem getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TagViewHolder holder;
        // A new row gets its holder filled and attached. A reused row brings back its stored
        // holder, so the arrow's visibility and color carry over until set below.
        if(convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tag_items, null);
            holder = new TagViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.mTxtTags);
            holder.arrowView = (TextView) convertView.findViewById(R.id.arrowState);
            convertView.setTag(holder);
        }
        else
            holder = (TagViewHolder) convertView.getTag();

        // Set the values for the current view item
        SelectableItem tag = tags.get(position);
        holder.nameText.setText(tag.getName());
        // UNSELECTED_TYPE hides the arrow. Any other type shows it, but only SELECTED_TYPE sets
        // the green color. Other types leave the color unchanged, so a recycled row keeps whatever
        // color it last had.
        if(tag.getSelectedItemType() == TagSearch.UNSELECTED_TYPE){
            holder.arrowView.setVisibility(View.GONE);
        }
        else
        {
            holder.arrowView.setVisibility(View.VISIBLE);
            if(tag.getSelectedItemType() == TagSearch.SELECTED_TYPE){
                holder.arrowView.setTextColor(Color.parseColor("#00B38D"));
            }
        }

        return convertView;

    }


    /**
     * This internal class is used to hold layout views and is used to recycle list item.
     */
    private class TagViewHolder{
        TextView nameText;
        TextView arrowView;
    }
}
