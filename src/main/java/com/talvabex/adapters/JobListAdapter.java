/*
 * Feeds a list of JobListing objects to a RecyclerView, filling each job_list_item row with title,
 * company, experience, location and posting time in a Roboto-Light typeface loaded once in the
 * constructor. onBindViewHolder shows or hides each optional section by whether its text is empty,
 * then wires a row tap that opens JobDetailFragment2 in the hosting HomeActivity with the job id
 * in a Bundle. Binding the last position calls the PositionListener to ask for more jobs, so
 * setLoadListener must be called before that row is bound. The click handlers cast the context to
 * HomeActivity, so the adapter must be built with that activity.
 */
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

    /**
     * Read on every bind and every tap, so other code that edits this list changes what each
     * position refers to.
     */
    public List<JobListing> jobs;

    public Context context;

    private PositionListener loadListener;

    /**
     * Created from assets once per adapter, so binding a row does not reload the font file.
     */
    private Typeface typeface;

    public JobListAdapter(List<JobListing> data, Context context) {
        this.jobs = data;
        this.context = context;
        typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
    }

    /**
     * Upper-cases only the first character and leaves the rest alone, e.g. "pune west" becomes
     * "Pune west"; an empty string comes back unchanged and a null text throws
     * NullPointerException.
     */
    private String capitalize(String text) {

        return (!text.isEmpty() && text.length() > 0) ? text.substring(0, 1).toUpperCase() + text.substring(1) : text;
    }

    @Override
    public void onBindViewHolder(final JobViewHolder holder, final int position) {

        final JobListing job = jobs.get(position);

        // City and date sections are hidden on every bind, whatever the job holds.
        holder.cityLayout.setVisibility(View.GONE);
        holder.dateLayout.setVisibility(View.GONE);
        holder.titleTxt.setText(job.getJobTitle());

        // Each optional section is set both ways because holders are recycled; a section left GONE
        // by an earlier job would otherwise stay hidden for this one.
        if (!TextUtils.isEmpty(job.getCompany())) {
            holder.comapanyTxt.setVisibility(View.VISIBLE);
            holder.comapanyTxt.setText(job.getCompany());
        } else {
            holder.comapanyTxt.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(job.getTxtExp())) {
            holder.txtExpLayout.setVisibility(View.VISIBLE);
            holder.txtExp.setText(job.getTxtExp());
        } else {
            holder.txtExpLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(job.getWorkLoc())) {
            holder.locationLayout.setVisibility(View.VISIBLE);
            String firstWord = capitalize(job.getWorkLoc());
            holder.txtLocation.setText(firstWord);
        } else {
            holder.locationLayout.setVisibility(View.GONE);
        }
        holder.txtWhenPosted.setText(job.getWhenPosted());
        // The applied marker is hidden on every bind, so the strip check below depends only on
        // whether the company text is visible.
        holder.mTxtAppliedImg.setVisibility(View.GONE);
        holder.titleTxt.setTypeface(typeface);
        holder.comapanyTxt.setTypeface(typeface);
        holder.txtExp.setTypeface(typeface);
        holder.txtLocation.setTypeface(typeface);
        holder.mTxtJobDate.setTypeface(typeface);
        holder.txtWhenPosted.setTypeface(typeface);
        // The company/alert strip is hidden only when both its children are gone; since the
        // applied marker is always GONE here, this hides the strip exactly when the job has no
        // company.
        if (holder.comapanyTxt.getVisibility() == View.GONE &&
                holder.mTxtAppliedImg.getVisibility() == View.GONE) {
            holder.companyDetailAlertLayout.setVisibility(View.GONE);
        } else {
            holder.companyDetailAlertLayout.setVisibility(View.VISIBLE);
        }

        // Stored on the holder and run from JobViewHolder.onClick; it shows a detail fragment with
        // no arguments.
        holder.setClickListener(new ViewClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                ((HomeActivity) context).showFragment(new JobDetailFragment2());
            }
        });

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The job is looked up by the position captured at bind time, reading the list as
                // it stands when the tap happens.
                String jobId = jobs.get(position).getJobId();
                Bundle outBundle = new Bundle();
                // The id travels under the key "jobId" in a Bundle handed to
                // HomeActivity.openFragment with a new detail fragment.
                outBundle.putString("jobId", jobId);
                ((HomeActivity) context).openFragment(new JobDetailFragment2(), outBundle);
            }
        });
        // Reaching the last item asks the listener to load more
        if (position == jobs.size() - 1) {
            // With 20 jobs, binding position 19 calls onPositionSelected(19), and it fires again
            // each time that last row is rebound; a null loadListener here throws
            // NullPointerException.
            loadListener.onPositionSelected(position);
        }
    }

    public void setLoadListener(PositionListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public int getItemCount() {
        return jobs.size();
    }

    /**
     * Inflating with the parent but attachToRoot false gives the row RecyclerView layout params
     * while leaving attachment to the RecyclerView.
     */
    @Override
    public JobViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.job_list_item, viewGroup, false);
        return new JobViewHolder(view);
    }


    /**
     * Looks up every row view once per inflated layout so binding can set them without repeated
     * findViewById calls.
     */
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
            // getAdapterPosition gives the holder's current adapter position, which can be
            // NO_POSITION while the list is being laid out after a change.
            clickListener.onItemClick(v, getAdapterPosition());
        }

        public void setClickListener(ViewClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

    }
}
