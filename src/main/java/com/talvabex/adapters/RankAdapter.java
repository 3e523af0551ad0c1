/*
 * Shows each ranked user's name and rank in a list row, inflating a row layout once and reusing it
 * through a holder stored as the view's tag.
 */
package com.talvabex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvabex.R;
import com.talvabex.model.RankedUser;

import java.util.List;

/**
 * This adapter is used to show the user names with their ranks.
 */
public class RankAdapter extends BaseAdapter{

    private Context context;
    private List<RankedUser> ranks;
    /**
     * Holder of the row most recently bound, reassigned on every getView call.
     */
    RankViewHolder viewHolder=null;

    public RankAdapter(Context context, List<RankedUser> ranks){
        this.context = context;
        this.ranks = ranks;
    }

    public void updateRanks(List<RankedUser> updatedRanks){
        ranks = updatedRanks;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ranks.size();
    }

    @Override
    public Object getItem(int position) {
        return ranks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent; the holder is created once per new row and attached as
            // its tag.
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.user_rank_item, null);
            viewHolder=new RankViewHolder();
            viewHolder.rankText = convertView.findViewById(R.id.mTxtRank);
            viewHolder.nameText = convertView.findViewById(R.id.mTxtName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RankViewHolder) convertView.getTag();
        }

        //Set the values for the current view item
        RankedUser rank = ranks.get(position);
        viewHolder.nameText.setText(rank.getUserName());
        // The rank is converted to a String first because TextView.setText with an int would treat
        // it as a string resource id.
        viewHolder.rankText.setText(String.valueOf(rank.getUserRank()));

        return convertView;
    }

    /**
     * This internal class is used to hold layout views and is used to recycle
     * list item.
     */
    private class RankViewHolder {
        TextView nameText, rankText;
    }
}
