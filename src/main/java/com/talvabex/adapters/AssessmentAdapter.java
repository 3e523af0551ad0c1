/*
 * Lists SubCategoryScore rows in a ListView, each showing the subcategory name, its percentage and
 * a colored marker for the sign of its difference. getView reuses rows through a holder stored as
 * the view's tag. setAssessments swaps in a whole new list and asks the view to redraw.
 */
package com.talvabex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvabex.R;
import com.talvabex.config.CommonUtils;
import com.talvabex.model.SubCategoryScore;

import java.util.ArrayList;

public class AssessmentAdapter extends BaseAdapter {

    Context context;
    ArrayList<SubCategoryScore> assessments;
    /**
     * Reassigned on every getView call, so it points at the holder of the row being bound, not at
     * any fixed row.
     */
    AssessmentViewHolder holder = null;

    public AssessmentAdapter(Context context, ArrayList<SubCategoryScore> assessments) {
        this.context = context;
        this.assessments=assessments;
    }

    public void setAssessments(ArrayList<SubCategoryScore> assessments){
        this.assessments=assessments;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return assessments.size();
    }

    @Override
    public SubCategoryScore getItem(int position) {
        return assessments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent ignores the root layout parameters declared in the XML.
            convertView = inflater.inflate(R.layout.assessment_item, null);
            holder = new AssessmentViewHolder();
            holder.subCategoryName = (TextView) convertView.findViewById(R.id.mTxtSubCategoryName);
            holder.differenceText = (TextView) convertView.findViewById(R.id.mSubCategoryDifference);
            holder.percentageText = (TextView) convertView.findViewById(R.id.mTxtPercentage);
            holder.rankIcon=(TextView) convertView.findViewById(R.id.changeRankIcon);
            holder.differenceLayout = (LinearLayout) convertView.findViewById(R.id.mLlDifference);

            // The tag lets a recycled convertView hand back its looked-up views without another
            // findViewById pass.
            convertView.setTag(holder);
        } else {
            holder = (AssessmentViewHolder) convertView.getTag();
        }

        SubCategoryScore subCategoryScore = assessments.get(position);
        holder.subCategoryName.setText(subCategoryScore.getSubCatName());

        double difference = subCategoryScore.getDifference();
        int color;
        String rankIcon;

        // The difference picks both the color and the marker. For example, 0 gives black with an
        // empty marker, -3.5 gives red with the below-line text, and 2.0 gives green with the
        // above-line text. The exact comparison with 0 means any nonzero value, however small,
        // counts as a change.
        if(difference==0){
            color = context.getResources().getColor(R.color.black);
            rankIcon= CommonUtils.EMPTY;
        } else {

            if (difference < 0) {
                color = context.getResources().getColor(R.color.red);
                rankIcon = context.getString(R.string.below_line_cheat);

            } else {
                color = context.getResources().getColor(R.color.green);
                rankIcon = context.getString(R.string.above_line_cheat);

            }
        }

        // The signed difference is written with a percent sign and tinted, but the view is then
        // hidden, so only the marker shows the direction of the change.
        holder.differenceText.setText(subCategoryScore.getDifference() + "%");
        holder.percentageText.setText(subCategoryScore.getPercentage()+"%");
        holder.differenceText.setTextColor(color);
        holder.differenceText.setVisibility(View.GONE);
        holder.rankIcon.setTextColor(color);
        holder.rankIcon.setText(rankIcon);
        return convertView;
    }

    private class AssessmentViewHolder {
        TextView subCategoryName;
        TextView differenceText;
        TextView percentageText;
        TextView rankIcon;
        LinearLayout differenceLayout;
    }
}
