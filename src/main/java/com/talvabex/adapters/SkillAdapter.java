/*
 * Lists SelectionItem skills in a ListView, each with a name and a state icon whose visibility and
 * color follow the item's selection type as defined by AddSkills. Rows are reused through a holder
 * kept in the view's tag, and setSkills swaps the list and redraws it.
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
import com.talvabex.activities.AddSkills;
import com.talvabex.model.SelectionItem;

import java.util.ArrayList;

public class SkillAdapter extends BaseAdapter {

    Context context;
    ArrayList<SelectionItem> skills;
    /**
     * A scratch reference, reassigned on every getView call, to the holder of the row being bound.
     */
    SkillViewHolder holder = null;

    public SkillAdapter(Context context, ArrayList<SelectionItem> skills) {
        this.context = context;
        this.skills = skills;
    }

    public void setSkills(ArrayList<SelectionItem> skills) {
        this.skills = skills;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return skills.size();
    }

    @Override
    public SelectionItem getItem(int i) {
        return skills.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A null parent means the row's root layout parameters from the XML are not applied.
            convertView = inflater.inflate(R.layout.all_skill_item, null);
            holder = new SkillViewHolder();
            holder.skillName = (TextView) convertView.findViewById(R.id.mTxtSkills);
            holder.arrowIcon = (TextView) convertView.findViewById(R.id.arrowState);
            convertView.setTag(holder);
        } else {
            holder = (SkillViewHolder) convertView.getTag();
        }
        holder.skillName.setText(skills.get(i).getName());
        // An unselected item hides the icon, while preselected and selected items show it, each in
        // its own fixed color. Any other selection type shows the icon and keeps whatever color
        // the reused row already had.
        if (skills.get(i).getSelectionType() == AddSkills.STATE_UNSELECTED) {
            holder.arrowIcon.setVisibility(View.GONE);
        } else {
            holder.arrowIcon.setVisibility(View.VISIBLE);
            if (skills.get(i).getSelectionType() == AddSkills.STATE_PRESELECTED) {
                holder.arrowIcon.setTextColor(Color.parseColor("#009688"));
            } else if (skills.get(i).getSelectionType() == AddSkills.STATE_SELECTED) {
                holder.arrowIcon.setTextColor(Color.parseColor("#296af7"));
            }
        }
        return convertView;
    }

    private class SkillViewHolder {
        TextView skillName;
        TextView arrowIcon;


    }

}
