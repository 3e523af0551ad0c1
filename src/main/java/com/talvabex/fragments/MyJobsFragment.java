/*
 * Shows the user's jobs as a paged list that grows as the user scrolls down, and opens a job's
 * details when a row is tapped. Each page is requested through JobListLoader, with this fragment
 * passed as its callback. onResults appends to the jobs list the adapter draws, or replaces it,
 * and onError chooses between a full-screen network message, a refresh panel and a retry footer.
 * The isLoading, clearOnLoad and hasMorePages flags are shared by the scroll listener, the load
 * calls and the callbacks. They stop the scroll listener from starting a request while one is
 * pending, and they decide whether a result replaces or extends the list.
 */
package com.talvabex.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvabex.R;
import com.talvabex.activities.HomeActivity;
import com.talvabex.adapters.JobListingAdapter;
import com.talvabex.fragments2.NetworkFragment;
import com.talvabex.helpers.ScrollInterfacedListView;
import com.talvabex.model.MenuSection;
import com.talvabex.model.WalkInItem;
import com.talvabex.network.JobListLoader;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyJobsFragment extends NetworkFragment implements JobListLoader.ResultCallback, View.OnClickListener {

    private ScrollInterfacedListView jobsList;
    private LinearLayout noJobsLayout, refreshLayout, networkIssueLayout;
    private View networkFooter;
    /**
     * Backing list shared with the adapter; item positions match list rows, so the item click
     * handler indexes into it directly.
     */
    private List<WalkInItem> jobs = new ArrayList<>();
    private Typeface lightTypeface, boldTypeface;
    private JobListingAdapter adapter;

    //Paging
    public int page = 1;
    /**
     * When true, the next non-empty result clears the list before adding its items, so a reload
     * replaces the shown jobs instead of appending to them.
     */
    private boolean clearOnLoad = false;
    /**
     * Taken from each result; once false, scrolling to the bottom no longer requests further
     * pages.
     */
    private boolean hasMorePages = true;
    /**
     * Set when a page is requested and cleared by every callback path, success or error, so the
     * scroll listener does not ask for a second page while one is pending.
     */
    private boolean isLoading = false;
    private TextView networkIssueText;

    /**
     * Marks a load as running, then builds a JobListLoader for the given page with this fragment
     * as its result callback.
     */
    private void loadPage(int page) {
        isLoading = true;
        new JobListLoader(getActivity(), this, page);
    }

    /**
     * Inside HomeActivity this hides the activity's scroll view and switches its menu to the
     * bookmarks state; in any other host it does nothing.
     */
    private void updateHomeForBookmarks() {
        if (getActivity() instanceof HomeActivity) {
            HomeActivity activity = (HomeActivity) getActivity();
            activity.scrollView.setVisibility(View.GONE);
            activity.updateMenuVisibility("BOOKMARKS");
        }
    }

    /**
     * Starts again from page 1 with clearOnLoad set, so the first result replaces whatever jobs
     * are shown.
     */
    private void resetAndReload() {
        clearOnLoad = true;
        page = 1;
        loadPage(page);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_jobs, container, false);
        jobsList = view.findViewById(R.id.walkinlist);
        networkIssueLayout = view.findViewById(R.id.llNetworkIssueText);
        refreshLayout = view.findViewById(R.id.llRefresh);
        noJobsLayout = view.findViewById(R.id.llNoMyJobs);
        networkIssueText = view.findViewById(R.id.networkIssueText);
        refreshLayout.setOnClickListener(this);
        networkIssueLayout.setOnClickListener(this);
        updateHomeForBookmarks();


        // Typefaces are loaded only while attached; otherwise they stay null and the adapter
        // receives nulls.
        if (getActivity() != null) {
            lightTypeface = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Light.ttf");
            boldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "roboto_bold.ttf");
        }

        jobsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                boolean isHome = getActivity() instanceof HomeActivity;
                // The job id is passed to the detail fragment as a string under the key "Id";
                // navigation happens only when the host is HomeActivity.
                String jobId = "" + jobs.get(position).getId();

                if(getActivity()  instanceof HomeActivity){
                    Bundle args = new Bundle();
                    args.putString("Id", jobId);
                    ((HomeActivity)getActivity()).openFragment(new JobDetailFragment(), args);
                }
            }
        });

        //Pagination
        jobsList.setOnDetectScrollListener(new ScrollInterfacedListView.OnDetectScrollListener() {
            @Override
            public void onUpScrolling() {

            }

            @Override
            public void onDownScrolling() {
                // Distance from the last visible row's bottom edge to the list's visible bottom.
                // With height 800, scroll 0 and the last row ending at 800 it is 0, which counts
                // as reaching the end.
                int lastInScreen = jobsList.getChildAt(jobsList.getChildCount() - 1).getBottom() - (jobsList.getHeight() + jobsList.getScrollY());
                // Fired when the list has been scrolled to bottom
                if (lastInScreen == 0 && hasMorePages && !isLoading) {
                    page++;
                    loadPage(page);
                }

                // Any downward scroll clears clearOnLoad, so results arriving afterwards are
                // appended instead of replacing the list.
                clearOnLoad = false;
            }
        });

        LayoutInflater inflater1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Retry footer, added only when a connection error or timeout happens after some jobs are
        // already shown; tapping it requests the current page again.
        networkFooter = inflater1.inflate(R.layout.no_internet_connection_footer, jobsList, false);
        networkFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof HomeActivity) {
                    loadPage(page);
                }
            }
        });

        adapter = new JobListingAdapter(getActivity(),jobs,lightTypeface,boldTypeface,this, false, false);
        jobsList.setAdapter(adapter);

        // A new view over an already filled list reuses the jobs in memory; a network load starts
        // only when nothing has been loaded yet.
        if(jobs.isEmpty()) {
            resetAndReload();
        }

        HomeActivity.isVisible = false;
        return view;
    }

    @Override
    public void onRequestError(VolleyError error, String url) {
        // Clearing the flag lets scrolling trigger a new request after this failure.
        isLoading = false;
    }

    @Override
    public void onError(Exception error) {
        // The flag is reset before the isAdded check so paging is not left blocked when the
        // fragment is detached.
        isLoading = false;
        if(!isAdded()) return;
        if(error == null) return;
        // An IOException always replaces the list with the network message, even when jobs are
        // already shown.
        if (error instanceof IOException) {
            jobsList.setVisibility(View.GONE);
            networkIssueLayout.setVisibility(View.VISIBLE);
            networkIssueText.setVisibility(View.VISIBLE);
        } else if (error instanceof NoConnectionError) {
            if (jobs.isEmpty()) {
                jobsList.setVisibility(View.GONE);
                networkIssueLayout.setVisibility(View.VISIBLE);
                networkIssueText.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            } else if (jobsList.getFooterViewsCount()==0) {
                jobsList.addFooterView(networkFooter);
            }
        } else if (error instanceof TimeoutError) {
            // A timeout on an empty list shows the refresh panel instead of the network message;
            // other exception types only reset isLoading.
            if (jobs.isEmpty()) {
                jobsList.setVisibility(View.GONE);
                networkIssueLayout.setVisibility(View.GONE);
                networkIssueText.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
            } else if (jobsList.getFooterViewsCount()==0) {
                jobsList.addFooterView(networkFooter);
            }
        }
    }

    @Override
    public void onRequestSuccess(String response, String url) {

    }

    @Override
    public void onResults(List<WalkInItem> jobs, int page, boolean hasMorePages, String nextCity, String resultsSource, String nextExcludeCity, String source, String location) {
        isLoading = false;
        if(!isAdded())return;

        // The page reported by the loader overwrites the local counter, so the next scroll asks
        // for the page after it.
        this.page = page;
        // Drops a page-1 result that is not part of a reload when jobs are already present, so the
        // first page is not appended a second time.
        if (page == 1 && !clearOnLoad && !this.jobs.isEmpty()) return;

        // Any result that gets past the checks above removes the retry footer left by an earlier
        // failure.
        jobsList.removeFooterView(networkFooter);
        this.hasMorePages = hasMorePages;

        if(jobs.size() > 0) {
            noJobsLayout.setVisibility(View.GONE);
            networkIssueLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
            jobsList.setVisibility(View.VISIBLE);
            if (clearOnLoad) {
                clearOnLoad = false;
                this.jobs.clear();
            }

            this.jobs.addAll(jobs);
            adapter.setJobs(this.jobs, false);
            adapter.notifyDataSetChanged();
        }else if (page==1){
            noJobsLayout.setVisibility(View.VISIBLE);
            jobsList.setVisibility(View.GONE);
            networkIssueLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showProgress(boolean show) {
    }


    @Override
    public void onResume() {
        super.onResume();
        trackScreen(getString(R.string.com_talvabex_FragmentPac_MyJobs));
        if(getActivity() instanceof HomeActivity) {
            HomeActivity activity = (HomeActivity) getActivity();
            activity.setSelectedSection(MenuSection.MY_JOBS);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        // Both the refresh panel and the network message restart loading from page 1 with
        // clearOnLoad set, but only inside HomeActivity.
        switch (view.getId()){
            case R.id.llRefresh:
                if (getActivity() instanceof HomeActivity) {
                    resetAndReload();
                }
                break;
            case R.id.llNetworkIssueText:
                if (getActivity() instanceof HomeActivity) {
                    resetAndReload();
                }
                break;
        }
    }
}
