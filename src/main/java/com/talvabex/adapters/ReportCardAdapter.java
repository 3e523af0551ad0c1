/*
 * Renders a report card as a flat list in which each CategoryScore becomes either a category row
 * or a subcategory row of the same my_reportcard_item layout, chosen by getIsCategoryDetail.
 * Category rows show name, percentage, an optional heading and, except for custom tests, a
 * leaderboard link that launches UsersRating with the category id and name. Subcategory rows show
 * name, percentage and a separator when they end their category. When getIsDifferenceShown is
 * true, the sign of the category or subcategory difference picks a colored arrow text. One
 * recycled view serves both row kinds, so getView resets shared views before branching and each
 * branch sets the visibility of the sections it owns.
 */
package com.talvabex.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvabex.R;
import com.talvabex.activities.UsersRating;
import com.talvabex.config.CommonUtils;
import com.talvabex.model.CategoryScore;

import java.util.List;

public class ReportCardAdapter extends BaseAdapter {

    private List<CategoryScore> items;
    /**
     * Obtained once from the constructor's context and reused for every row.
     */
    private LayoutInflater inflater;
    private Context context;

    public ReportCardAdapter(List<CategoryScore> items, Context context) {
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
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
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ReportCardViewHolder mViewHolder;
        final View view;
        if (convertView == null) {
            mViewHolder = new ReportCardViewHolder();
            // A null parent means the item root's own layout params are not applied by a parent.
            view = inflater.inflate(R.layout.my_reportcard_item, null);

            mViewHolder.categoryNameTextView = (TextView) view.findViewById(R.id.mTxtCategoryName);
            mViewHolder.categoryRankArrowTextView = (TextView) view.findViewById(R.id.categoryChangeRankIcon);
            mViewHolder.categoryPercentageTextView = (TextView) view.findViewById(R.id.mCategoryTxtPercentage);
            mViewHolder.categoryPercentageDiffernceTextView = (TextView) view.findViewById(R.id.mCategoryDifference);
            mViewHolder.subCategoryNameTextView = (TextView) view.findViewById(R.id.mTxtSubCategoryName);
            mViewHolder.subCategoryRankArrowTextView = (TextView) view.findViewById(R.id.subCategoryChangeRankIcon);
            mViewHolder.subCategoryPercentageTextView = (TextView) view.findViewById(R.id.mSubCategoryTxtPercentage);
            mViewHolder.leaderboardTextView = (TextView) view.findViewById(R.id.mShowLeaderboard);
            mViewHolder.lastItemView = view.findViewById(R.id.viewForLast);
            mViewHolder.categoryRelativeLayout = (RelativeLayout) view.findViewById(R.id.mRlCategory);
            mViewHolder.subCategoryRelativeLayout = (RelativeLayout) view.findViewById(R.id.mRlAssessmentSubcategory);
            mViewHolder.categoryHeadingRelativeLayout = (RelativeLayout) view.findViewById(R.id.mRlHeading);
            // The holder is stored as the tag so a recycled view can skip the lookups on later
            // calls.
            view.setTag(mViewHolder);
        } else {
            mViewHolder = (ReportCardViewHolder) convertView.getTag();
            view = convertView;
        }
        final CategoryScore mItem = items.get(position);

        boolean isItemHasCategoryDetail = mItem.getIsCategoryDetail();

        // Both arrows are reset to GONE on each bind so a recycled view cannot keep an arrow from
        // an earlier row; only the branch below turns one back on, and the difference text stays
        // hidden in every case.
        mViewHolder.categoryPercentageDiffernceTextView.setVisibility(View.GONE);
        mViewHolder.categoryRankArrowTextView.setVisibility(View.GONE);
        boolean isLineCheat = mItem.getIsDifferenceShown();

        // Both branches assign dif from the item before reading it.
        double dif = 0;
        mViewHolder.subCategoryRankArrowTextView.setVisibility(View.GONE);
        if (isItemHasCategoryDetail) {
            mViewHolder.categoryRelativeLayout.setVisibility(View.VISIBLE);
            mViewHolder.subCategoryRelativeLayout.setVisibility(View.GONE);
            // Category rows never show the end-of-category separator.
            mViewHolder.lastItemView.setVisibility(View.GONE);
            mViewHolder.categoryNameTextView.setText(mItem.getCategoryName());
            mViewHolder.categoryPercentageTextView.setText(mItem.getCategoryPercentage() + "%");
            // The heading appears only above categories that have child rows.
            if (mItem.getIsCategoryHasChild()) {
                mViewHolder.categoryHeadingRelativeLayout.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.categoryHeadingRelativeLayout.setVisibility(View.GONE);
            }
            // Custom tests get no leaderboard link; for other tests a new listener capturing this
            // item replaces any set for a previously bound item.
            if (mItem.getIsCustomTest()) {
                mViewHolder.leaderboardTextView.setVisibility(View.GONE);
            } else {
                mViewHolder.leaderboardTextView.setVisibility(View.VISIBLE);
                mViewHolder.leaderboardTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // UsersRating receives the category id and name under the keys
                        // "intent_skill_category_id" and "intent_skill_category_name".
                        Intent intent = new Intent(context, UsersRating.class);
                        intent.putExtra("intent_skill_category_id", mItem.getCategoryId());
                        intent.putExtra("intent_skill_category_name", mItem.getCategoryName());
                        context.startActivity(intent);
                    }
                });
            }
            dif = mItem.getCategoryDifference();
            if (isLineCheat) {
                mViewHolder.categoryRankArrowTextView.setVisibility(View.VISIBLE);

                // Example: a difference of -2.5 shows red below_line_cheat text, 3 shows green
                // above_line_cheat text, and 0 shows black CommonUtils.EMPTY text.
                if (dif == 0) {
                    mViewHolder.categoryRankArrowTextView.setTextColor(context.getResources().getColor(R.color.black));
                    mViewHolder.categoryRankArrowTextView.setText(CommonUtils.EMPTY);
                } else if (dif < 0) {
                    mViewHolder.categoryRankArrowTextView.setTextColor(context.getResources().getColor(R.color.red));
                    mViewHolder.categoryRankArrowTextView.setText(context.getResources().getString(R.string.below_line_cheat));
                } else {
                    mViewHolder.categoryRankArrowTextView.setTextColor(context.getResources().getColor(R.color.green));
                    mViewHolder.categoryRankArrowTextView.setText(context.getResources().getString(R.string.above_line_cheat));

                }
            }

        } else {
            // Subcategory rows hide both category sections so nothing from a recycled category row
            // shows through.
            mViewHolder.categoryRelativeLayout.setVisibility(View.GONE);
            mViewHolder.categoryHeadingRelativeLayout.setVisibility(View.GONE);
            mViewHolder.subCategoryRelativeLayout.setVisibility(View.VISIBLE);
            mViewHolder.subCategoryNameTextView.setText(
                    mItem.getSubCategoryName());

            mViewHolder.subCategoryPercentageTextView.setText(mItem.getSubCategoryPercentage() + "%");

            // The separator marks the last subcategory of a category and is cleared otherwise so
            // recycled rows do not keep it.
            if (mItem.getIsLastItemOfCategory()) {
                mViewHolder.lastItemView.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.lastItemView.setVisibility(View.GONE);
            }
            // Returning early leaves the subcategory arrow GONE from the reset at the top of
            // getView.
            if (!isLineCheat) {
                return view;
            }
            // The subcategory arrow follows the same sign rule as the category arrow, using the
            // subcategory's own difference.
            dif = mItem.getSubCategoryDifference();
            mViewHolder.subCategoryRankArrowTextView.setVisibility(View.VISIBLE);
            if (dif == 0) {
                mViewHolder.subCategoryRankArrowTextView.setTextColor(context.getResources().getColor(R.color.black));
                mViewHolder.subCategoryRankArrowTextView.setText(CommonUtils.EMPTY);

            } else if (dif < 0) {
                mViewHolder.subCategoryRankArrowTextView.setTextColor(context.getResources().getColor(R.color.red));
                mViewHolder.subCategoryRankArrowTextView.setText(context.getResources().getString(R.string.below_line_cheat));
            } else {
                mViewHolder.subCategoryRankArrowTextView.setTextColor(context.getResources().getColor(R.color.green));
                mViewHolder.subCategoryRankArrowTextView.setText(context.getResources().getString(R.string.above_line_cheat));
            }
        }
        return view;
    }

    /**
     * Public fields let getView fill and read the holder directly; one instance belongs to each
     * inflated row.
     */
    public class ReportCardViewHolder {
        public TextView categoryNameTextView;
        public TextView categoryPercentageTextView;
        public TextView subCategoryNameTextView;
        public TextView subCategoryPercentageTextView;
        public View lastItemView;
        public RelativeLayout categoryRelativeLayout;
        public RelativeLayout subCategoryRelativeLayout;
        public RelativeLayout categoryHeadingRelativeLayout;
        public TextView leaderboardTextView;
        public TextView categoryPercentageDiffernceTextView;
        public TextView categoryRankArrowTextView;
        public TextView subCategoryRankArrowTextView;
    }
}
