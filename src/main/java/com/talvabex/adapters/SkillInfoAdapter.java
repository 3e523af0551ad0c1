/*
 * Lists TestRanking entries, each row showing name, solved-question count, rank, and the rank
 * change as a colored arrow with its size. getView reuses rows through a holder tag, parses the
 * rank change string to an int, and chooses between a red down arrow, hidden arrows, and a teal up
 * arrow by the sign of that int. A second section depends on the test type: custom and campaign
 * tests show a status word chosen by comparing getListShowPriority with AppUtils status constants,
 * while any other test shows the rank detail layout and an optional certification message.
 */
package com.talvabex.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvabex.R;
import com.talvabex.config.AppUtils;
import com.talvabex.model.TestRanking;

import java.util.ArrayList;

public class SkillInfoAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<TestRanking> items;

    public SkillInfoAdapter(Context context, ArrayList<TestRanking> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes when the list order changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        SkillInfoViewHolder holder;
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflating with the parent and attachToRoot false applies list layout params without
            // attaching the row here.
            convertView = mInflater.inflate(R.layout.my_skill_info_item, parent, false);
            holder = new SkillInfoViewHolder();
            holder.rankTextView = (TextView) convertView.findViewById(R.id.mTxtRank);
            holder.solvedAnswerTextView = (TextView) convertView.findViewById(R.id.mTxtSolvedAnswer);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.mTxtName);
            holder.changeRankTextView = (TextView) convertView.findViewById(R.id.changeRankIcon);
            holder.changeRankChangeTextView = (TextView) convertView.findViewById(R.id.mTxtChangeRank);
            holder.additionalTestDetail = (TextView) convertView.findViewById(R.id.txtTestDetail);
            holder.rlTestExtraDetailLayout = (RelativeLayout) convertView.findViewById(R.id.rlQuestionRankDetails);

            convertView.setTag(holder);
        } else {
            holder = (SkillInfoViewHolder) convertView.getTag();
        }

        TestRanking testRanking = items.get(position);
        // The name is trimmed before display; a null name throws NullPointerException.
        holder.nameTextView.setText(testRanking.getName().trim());
        holder.solvedAnswerTextView.setText(testRanking.getSolvedQuestions());
        int diff = 0;
        // A rank change that is not an integer, such as "abc", an empty string or null, makes
        // parseInt throw NumberFormatException; the trace is printed and diff stays 0, so the row
        // shows as unchanged.
        try {
            diff = Integer.parseInt(testRanking.getRankChange());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Example: "-3" gives diff -3, a red down arrow and the count "3", since the negated value
        // is shown.
        if (diff < 0) {
            holder.changeRankChangeTextView.setVisibility(View.VISIBLE);
            holder.changeRankTextView.setVisibility(View.VISIBLE);
            holder.rankTextView.setVisibility(View.VISIBLE);
            holder.changeRankTextView.setTextColor(Color.parseColor("#FF0000"));
            holder.changeRankTextView.setText(context.getString(R.string.down_arrow));
            holder.changeRankChangeTextView.setTextColor(Color.parseColor("#FF0000"));
            holder.changeRankChangeTextView.setText("" + (-diff));
            holder.rankTextView.setText(testRanking.getRank());
        } else if (diff == 0) {
            String zeroRank = testRanking.getRank();
            holder.changeRankChangeTextView.setVisibility(View.INVISIBLE);
            holder.changeRankTextView.setVisibility(View.INVISIBLE);
            holder.rankTextView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(zeroRank))
                holder.rankTextView.setText("--");
            else
                holder.rankTextView.setText(zeroRank);

        } else {
            holder.changeRankChangeTextView.setVisibility(View.VISIBLE);
            holder.changeRankTextView.setVisibility(View.VISIBLE);
            holder.rankTextView.setVisibility(View.VISIBLE);
            holder.changeRankTextView.setTextColor(Color.parseColor("#4DB6AC"));
            holder.changeRankTextView.setText(context.getString(R.string.up_arrow));
            holder.changeRankChangeTextView.setTextColor(Color.parseColor("#4DB6AC"));
            holder.changeRankChangeTextView.setText("" + diff);
            holder.rankTextView.setText(testRanking.getRank());
        }

        // Custom and campaign tests replace the rank detail layout with a single status line.
        if (testRanking.getTestType() == TestRanking.TestType.custom) {
            // Handling custom test
            holder.rlTestExtraDetailLayout.setVisibility(View.GONE);
            holder.additionalTestDetail.setVisibility(View.VISIBLE);
            // When the priority matches neither constant, the text is not set and keeps whatever
            // the recycled row last showed.
            if (testRanking.getListShowPriority() == AppUtils.statusExpired) {
                holder.additionalTestDetail.setText("Completed");
            } else if (testRanking.getListShowPriority() == AppUtils.statusDraft) {
                String incompleteTest = "Incomplete (" + testRanking.getSolvedQuestions()
                        + "/" + testRanking.getTotalQuestions() + ")";
                holder.additionalTestDetail.setText(incompleteTest);
            }

            // End of custom test handling
        } else if (testRanking.getTestType() == TestRanking.TestType.campaign) {
            // Handling campaign type test
            holder.rlTestExtraDetailLayout.setVisibility(View.GONE);
            holder.additionalTestDetail.setVisibility(View.VISIBLE);
            // Campaign tests treat statusApproved as completed and statusActive as incomplete,
            // without a question count.
            if (testRanking.getListShowPriority() == AppUtils.statusApproved) {
                holder.additionalTestDetail.setText("Completed");
            } else if (testRanking.getListShowPriority() == AppUtils.statusActive) {
                holder.additionalTestDetail.setText("Incomplete");
            }
            // End of campaign test handling
        } else {

            // Any other test type shows the rank detail layout again, undoing a GONE left by a
            // recycled custom or campaign row.
            holder.rlTestExtraDetailLayout.setVisibility(View.VISIBLE);

            // User message for certification test
            if (TextUtils.isEmpty(testRanking.getCertificationMinMsg())) {
                holder.additionalTestDetail.setVisibility(View.GONE);
            } else {
                holder.additionalTestDetail.setVisibility(View.VISIBLE);
                holder.additionalTestDetail.setText(testRanking.getCertificationMinMsg());
            }
            // End of user message for certification test
        }

        return convertView;
    }

    /**
     * Holds the row's views, looked up once when the layout is inflated.
     */
    private class SkillInfoViewHolder {
        TextView rankTextView;
        TextView solvedAnswerTextView;
        TextView nameTextView;
        TextView changeRankTextView;
        TextView changeRankChangeTextView;
        RelativeLayout rlTestExtraDetailLayout;
        TextView additionalTestDetail;
    }

}
