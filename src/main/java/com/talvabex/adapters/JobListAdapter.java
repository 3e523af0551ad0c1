package com.talvabex.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvabex.R;
import com.talvabex.activities.HomeActivity;
import com.talvabex.fragments.JobDetailFragment2;
import com.talvabex.listeners.PositionListener;
import com.talvabex.listeners.ViewClickListener;
import com.talvabex.model.JobListing;

import java.util.List;

public class JobListAdapter extends RecyclerView.Adapter<JobListAdapter.JobViewHolder> {

    public List<JobListing> jobs;

    public Context context;

    private PositionListener loadListener;

    private Typeface typeface;

    public JobListAdapter(List<JobListing> data, Context context) {
        this.jobs = data;
        this.context = context;
        typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
    }

    private String capitalize(String text) {

        return (!text.isEmpty() && text.length() > 0) ? text.substring(0, 1).toUpperCase() + text.substring(1) : text;
    }

    @Override
    public void onBindViewHolder(final JobViewHolder mHolder, final int nPosition) {

        final JobListing JobListing = jobs.get(nPosition);

        mHolder.cityLayout.setVisibility(View.GONE);
        mHolder.dateLayout.setVisibility(View.GONE);
        mHolder.titleTxt.setText(JobListing.getJobTitle());

        if (!TextUtils.isEmpty(JobListing.getCompany())) {
            mHolder.comapanyTxt.setVisibility(View.VISIBLE);
            mHolder.comapanyTxt.setText(JobListing.getCompany());
        } else {
            mHolder.comapanyTxt.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(JobListing.getTxtExp())) {
            mHolder.txtExpLayout.setVisibility(View.VISIBLE);
            mHolder.txtExp.setText(JobListing.getTxtExp());
        } else {
            mHolder.txtExpLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(JobListing.getWorkLoc())) {
            mHolder.locationLayout.setVisibility(View.VISIBLE);
            String firstWord = capitalize(JobListing.getWorkLoc());
            mHolder.txtLocation.setText(firstWord);
        } else {
            mHolder.locationLayout.setVisibility(View.GONE);
        }
        mHolder.txtWhenPosted.setText(JobListing.getWhenPosted());
        mHolder.mTxtAppliedImg.setVisibility(View.GONE);
        mHolder.titleTxt.setTypeface(typeface);
        mHolder.comapanyTxt.setTypeface(typeface);
        mHolder.txtExp.setTypeface(typeface);
        mHolder.txtLocation.setTypeface(typeface);
        mHolder.mTxtJobDate.setTypeface(typeface);
        mHolder.txtWhenPosted.setTypeface(typeface);
        if (mHolder.comapanyTxt.getVisibility() == View.GONE &&
                mHolder.mTxtAppliedImg.getVisibility() == View.GONE) {
            mHolder.companyDetailAlertLayout.setVisibility(View.GONE);
        } else {
            mHolder.companyDetailAlertLayout.setVisibility(View.VISIBLE);
        }

        mHolder.setClickListener(new ViewClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                ((HomeActivity) context).showFragment(new JobDetailFragment2());
            }
        });

        mHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String jobId = jobs.get(nPosition).getJobId();
                Bundle outBundle = new Bundle();
                outBundle.putString("jobId", jobId);
                ((HomeActivity) context).openFragment(new JobDetailFragment2(), outBundle);
            }
        });
        // Reaching the last item asks the listener to load more
        if (nPosition == jobs.size() - 1) {
            loadListener.onPositionSelected(nPosition);
        }
    }

    public void setLoadListener(PositionListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public int getItemCount() {
        return jobs.size();
    }

    @Override
    public JobViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.job_list_item, viewGroup, false);
        return new JobViewHolder(view);
    }


    public class JobViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout mainLayout;
        private TextView titleTxt;
        private TextView comapanyTxt;
        private TextView txtExp;
        private TextView txtLocation;
        private TextView mTxtJobDate;
        private TextView txtWhenPosted;
        private TextView mTxtAppliedImg;
        private RelativeLayout cityLayout;
        private RelativeLayout txtExpLayout;
        private RelativeLayout locationLayout;
        private RelativeLayout companyDetailAlertLayout;
        private LinearLayout dateLayout;
        private ViewClickListener clickListener;

        public JobViewHolder(View view) {
            super(view);
            this.titleTxt = (TextView) view.findViewById(R.id.walkindata);
            this.comapanyTxt = (TextView) view.findViewById(R.id.walkincompanydetail);
            this.txtExp = (TextView) view.findViewById(R.id.exp_req);
            this.mTxtAppliedImg = (TextView) view.findViewById(R.id.appliedImg);
            this.txtLocation = (TextView) view.findViewById(R.id.txtLocation);

            TextView txtCityOrStateOrAllIndia = (TextView) view.findViewById(R.id.txtCityOrStateOrAllIndia);
            this.mTxtJobDate = (TextView) view.findViewById(R.id.mTxtJobDate);
            this.txtWhenPosted = (TextView) view.findViewById(R.id.txtWhenPosted);
            this.cityLayout = (RelativeLayout) view.findViewById(R.id.rlCityOrStateOrAllIndia);
            this.txtExpLayout = (RelativeLayout) view.findViewById(R.id.rlExp);
            this.locationLayout = (RelativeLayout) view.findViewById(R.id.rlCompanyLocation);
            this.companyDetailAlertLayout = (RelativeLayout) view.findViewById(R.id.rlCompanyDetailAndAlert);
            this.dateLayout = (LinearLayout) view.findViewById(R.id.llDate);
            this.mainLayout = (LinearLayout) view.findViewById(R.id.job_list_item_mainlayout);

        }

        @Override
        public void onClick(View v) {
            clickListener.onItemClick(v, getAdapterPosition());
        }

        public void setClickListener(ViewClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

    }
}
