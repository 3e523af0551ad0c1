/*
 * Shows regional jobs in a RecyclerView and loads them ten at a time. loadJobs sends the keyword
 * id, saved state id, limit and offset through fetchData to the regional jobs URL, and
 * onRequestSuccess parses the JSON response array into JobListing items appended to the list the
 * adapter shares. The adapter reports a position through PositionListener, which loads the next
 * batch without clearing, while the first batch clears the list and starts at offset "0".
 */
package com.talvabex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;

import com.talvabex.R;
import com.talvabex.adapters.JobListAdapter;
import com.talvabex.config.CommonUtils;
import com.talvabex.fragments2.NetworkFragment;
import com.talvabex.listeners.PositionListener;
import com.talvabex.model.JobListing;
import com.talvabex.util.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegionalJobListingFragment extends NetworkFragment implements AdapterView.OnItemClickListener, View.OnClickListener, PositionListener {
    private Context context;
    private RecyclerView jobsRecycler;
    private TextView allExpSearchText;
    private TextView resetQueryText;
    private TextView changeFilterText;
    private TextView refreshText;
    private ImageButton filterButton;
    private LinearLayout refreshLayout;
    private View rootView;
    private List<JobListing> jobs = new ArrayList<>();
    private JobListAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_job_listing_regional, container, false);
        context = getContext();
        initView();
        initAdapter();
        // Jobs kept from an earlier view are shown again without a request; otherwise the first
        // batch is loaded into a cleared list.
        if (adapter != null && jobs != null && !jobs.isEmpty()) {
            adapter.notifyDataSetChanged();
        } else {
            loadJobs(AppPreferences.getKeywordIdRegional(context), "0", true);
        }
        return rootView;
    }

    @Override
    public void onRequestError(VolleyError error, String url) {

    }

    @Override
    public void onRequestSuccess(String response, String url) {
        // Only responses from the regional jobs URL are handled; any other URL is ignored.
        if (url.equals(session.getHindiJobsByQueryUrl())) {
            try {

                JSONObject jaJobListRequest = new JSONObject(response);
                JSONArray array = jaJobListRequest.optJSONArray("response");
                // A missing or non-array "response" ends the loop at once and adds nothing.
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject innerObject = array.optJSONObject(i);

                    // optInt yields 0 when "jobId" is absent, so such items get the id "0".
                    String id = String.valueOf(innerObject.optInt("jobId"));
                    // Fields absent from the item stay CommonUtils.EMPTY.
                    String whenPosted = CommonUtils.EMPTY;
                    String jobTitle = CommonUtils.EMPTY;
                    String workLoc = CommonUtils.EMPTY;
                    String company = CommonUtils.EMPTY;
                    String experience = CommonUtils.EMPTY;

                    if (innerObject.has("whenPosted")) {
                        whenPosted = innerObject.optString("whenPosted");
                    }
                    if (innerObject.has("jobTitle")) {
                        jobTitle = innerObject.optString("jobTitle");
                    }
                    if (innerObject.has("workLoc")) {
                        workLoc = innerObject.optString("workLoc");
                    }
                    if (innerObject.has("company")) {
                        company = innerObject.optString("company");
                    }
                    if (innerObject.has("experience")) {
                        experience = innerObject.optString("experience");
                    }

                    JobListing listing = new JobListing(id, experience, whenPosted, jobTitle, workLoc, company);
                    jobs.add(listing);
                    // The adapter is refreshed after each added item.
                    adapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showProgress(boolean show) {

    }

    private void initView() {
        jobsRecycler = rootView.findViewById(R.id.walkinlist);
        jobsRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        RelativeLayout noJobSection = rootView.findViewById(R.id.noJobAvailableSection);
        LinearLayout networkIssueLayout = rootView.findViewById(R.id.mLlNetworkIssueText);
        refreshLayout = rootView.findViewById(R.id.llRefresh);
        TextView networkIssueText = rootView.findViewById(R.id.networkIssueText);
        resetQueryText = rootView.findViewById(R.id.resetQuery);
        changeFilterText = rootView.findViewById(R.id.changeFilter);
        allExpSearchText = rootView.findViewById(R.id.allExpSearch);
        TextView noJobsText = rootView.findViewById(R.id.noJobAvailableText);

        refreshText = rootView.findViewById(R.id.txtRefresh);

        filterButton = rootView.findViewById(R.id.btnFilterFloating);
        // The filter button starts hidden in this listing.
        filterButton.setVisibility(View.GONE);
        setClickListeners();
    }

    private void initAdapter() {
        adapter = new JobListAdapter(jobs, context);
        jobsRecycler.setAdapter(adapter);
        // Registers this fragment to receive onPositionSelected from the adapter.
        adapter.setLoadListener(this);
    }

    private void setClickListeners() {
        refreshText.setOnClickListener(this);
        allExpSearchText.setOnClickListener(this);
        resetQueryText.setOnClickListener(this);
        changeFilterText.setOnClickListener(this);
        refreshLayout.setOnClickListener(this);
        filterButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }

    public void loadJobs(String keywordId, String offsetId, boolean shouldClear) {
        // Clearing needs an attached activity; with shouldClear false, new results are appended to
        // the current jobs.
        if (getActivity() != null && shouldClear) {
            jobs.clear();
            adapter.notifyDataSetChanged();
        }

        // The saved state id is sent under the "cityId" parameter, with a fixed page size of 10.
        String cityId = AppPreferences.getCurrentStateId(getContext());
        int limit = 10;

        Map<String, String> parameter = new HashMap<>();
        parameter.put("keywordId", keywordId);
        parameter.put("cityId", cityId);
        parameter.put("limit", "" + limit);
        parameter.put("offSet", offsetId);
        fetchData(session.getHindiJobsByQueryUrl(), parameter);
    }


    @Override
    public void onPositionSelected(int position) {
        // Uses position plus one as the next offset, e.g. position 9 requests offset "10".
        loadJobs(AppPreferences.getKeywordIdRegional(getActivity()), String.valueOf(position + 1), false);
    }
}
