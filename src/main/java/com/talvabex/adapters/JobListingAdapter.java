/*
 * Shows WalkInItem jobs in a ListView with a title, company, experience, location, posting time
 * and a bookmark icon. getView reuses rows through a JobViewHolder stored as the tag, and hides
 * the company, experience and location views whenever their value is null or empty. A bookmark tap
 * goes straight to HomeActivity with the job's id, so this adapter must be built with that
 * activity as its context. setJobs replaces the list without redrawing, so callers must call
 * notifyDataSetChanged afterwards to show the change.
 */
package com.talvabex.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talvabex.R;
import com.talvabex.activities.HomeActivity;
import com.talvabex.model.WalkInItem;

import java.util.List;

public class JobListingAdapter extends BaseAdapter {

    private Context context;
    private List<WalkInItem> jobs;
    private LayoutInflater inflater;

    public JobListingAdapter(Context context, List<WalkInItem> jobs,
                             Typeface headerTypeface, Typeface bodyTypeface, Fragment fragment, boolean isRobot, boolean isMatchScore) {
        this.context = context;
        this.jobs = jobs;
        // The inflater is fetched once and reused for every new row.
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    /**
     * Upper-cases only the first character, so "pune, mumbai" becomes "Pune, mumbai". An empty
     * string is returned unchanged; a null one would throw, so callers check it first.
     */
    private String capitalize(String str) {
        if (!str.isEmpty()) {
            return str.substring(0, 1).toUpperCase() + str.substring(1);
        }

        return str;
    }

    public void setJobs(List<WalkInItem> jobs, boolean isRobot) {
        this.jobs = jobs;
    }

    @Override
    public int getCount() {
        return jobs.size();
    }

    @Override
    public Object getItem(int position) {
        return jobs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {



        JobViewHolder holder;
        if (convertView == null) {
            holder = new JobViewHolder();
            // Passing the parent without attaching gives the row the layout parameters from its
            // XML.
            convertView = inflater.inflate(R.layout.job_listing_new, parent, false);
            holder.companyView = (TextView) convertView.findViewById(R.id.tv_job_company);
            holder.durationView = (TextView) convertView.findViewById(R.id.tv_job_listing_duration);
            holder.locationView = (TextView) convertView.findViewById(R.id.tv_job_location);
            holder.locationView.setVerticalScrollBarEnabled(true);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_job_name);
            holder.experienceView = (TextView) convertView.findViewById(R.id.tv_job_experience);
            holder.bookmarkIcon=(ImageView) convertView.findViewById(R.id.iv_job_bookmark);
            convertView.setTag(holder);
        } else {
            holder = (JobViewHolder) convertView.getTag();
        }
        final WalkInItem job = jobs.get(position);
        holder.titleView.setText(job.getWalkindetail());

        // Each optional field sets both the visible and the gone state, so a recycled row does not
        // keep a view hidden or shown from its previous job.
        if(!TextUtils.isEmpty(job.getWalkincompany())) {
            holder.companyView.setVisibility(View.VISIBLE);
            holder.companyView.setText(job.getWalkincompany());
        }else {
            holder.companyView.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(job.getWalkinexp())) {
            holder.experienceView.setVisibility(View.VISIBLE);
            holder.experienceView.setText(job.getWalkinexp());
        }else {
            holder.experienceView.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(job.getWalkInLocation())) {
            holder.locationView.setVisibility(View.VISIBLE);
            String locationAll=job.getWalkInLocation();

            // The isEmpty check above guarantees that capitalize receives a non-empty string.
            locationAll=capitalize(locationAll);

            holder.locationView.setText(locationAll);
        }else {
            holder.locationView.setVisibility(View.GONE);
        }

        String when = job.getWhenPostedWord();
        holder.durationView.setText(when);

        // The icon follows the job's interest flag: a done mark when it is set, a grey bookmark
        // otherwise.
        if(job.isJobInterested()){
            holder.bookmarkIcon.setImageResource(R.drawable.ic_done);
        }else{
            holder.bookmarkIcon.setImageResource(R.drawable.book_grey);
        }

        // A new listener is set on each bind, so the tap uses this row's current job. The cast
        // throws ClassCastException at click time if the context is not a HomeActivity.
        holder.bookmarkIcon.setOnClickListener(v -> ((HomeActivity)context).onJobBookmarkClick(job.getId().intValue()));
        return convertView;
    }

    public static class JobViewHolder {
        private TextView titleView;
        private TextView companyView;
        private TextView durationView;
        private TextView locationView;
        private TextView experienceView;
        private ImageView bookmarkIcon;
    }
}
