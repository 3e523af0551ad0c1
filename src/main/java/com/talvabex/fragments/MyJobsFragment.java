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

import d.a.a.l;
import d.a.a.t;
import d.a.a.u;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyJobsFragment extends NetworkFragment implements JobListLoader.ResultCallback, View.OnClickListener {

    private ScrollInterfacedListView jobsList;
    private LinearLayout noJobsLayout, refreshLayout, networkIssueLayout;
    private View networkFooter;
    private List<WalkInItem> jobs = new ArrayList<>();
    private Typeface lightTypeface, boldTypeface;
    private JobListingAdapter adapter;

    //Paging
    public int page = 1;
    private boolean clearOnLoad = false;
    private boolean hasMorePages = true;
    private TextView networkIssueText;

    private void loadPage(int page) {
        new JobListLoader(m(), this, page);
    }

    private void defaultRetryPolicy() {
        if (m() instanceof HomeActivity) {
            HomeActivity activity = (HomeActivity) m();
            activity.headerLayout.setVisibility(View.GONE);
            activity.setScreenTag("BOOKMARKS");
        }
    }

    private void resetAndReload() {
        clearOnLoad = true;
        page = 1;
        loadPage(page);
    }

    @Override
    public void Y() {
        super.Y();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_jobs, container, false);
        jobsList = view.findViewById(R.id.walkinlist);
        networkIssueLayout = view.findViewById(R.id.llNetworkIssueText);
        refreshLayout = view.findViewById(R.id.llRefresh);
        noJobsLayout = view.findViewById(R.id.llNoMyJobs);
        networkIssueText = view.findViewById(R.id.networkIssueText);
        refreshLayout.setOnClickListener(this);
        networkIssueLayout.setOnClickListener(this);
        defaultRetryPolicy();


        if (m() != null) {
            lightTypeface = Typeface.createFromAsset(m().getAssets(), "Roboto-Light.ttf");
            boldTypeface = Typeface.createFromAsset(m().getAssets(), "roboto_bold.ttf");
        }

        jobsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                boolean isHome = m() instanceof HomeActivity;
                String jobId = "" + jobs.get(position).getId();

                if(m()  instanceof HomeActivity){
                    Bundle args = new Bundle();
                    args.putString("Id", jobId);
                    ((HomeActivity)m()).openFragment(new JobDetailFragment(), args);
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
                int lastInScreen = jobsList.getChildAt(jobsList.getChildCount() - 1).getBottom() - (jobsList.getHeight() + jobsList.getScrollY());
                // Fired when the list has been scrolled to bottom
                if (lastInScreen == 0 && hasMorePages) {
                    page++;
                    loadPage(page);
                }

                clearOnLoad = false;
            }
        });

        LayoutInflater inflater1 = (LayoutInflater) m().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        networkFooter = inflater1.inflate(R.layout.no_internet_connection_footer, jobsList, false);
        networkFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m() instanceof HomeActivity) {
                    page = page + 1;
                    loadPage(page);
                }
            }
        });

        adapter = new JobListingAdapter(m(),jobs,lightTypeface,boldTypeface,this, false, false);
        jobsList.setAdapter(adapter);

        if(jobs.isEmpty()) {
            resetAndReload();
        }

        HomeActivity.isFirstRun = false;
        return view;
    }

    @Override
    public void onRequestError(u error, String response) {

    }

    @Override
    public void onError(Exception error) {
        if(!O()) return;
        if(error == null) return;
        if (error instanceof IOException) {
            jobsList.setVisibility(View.GONE);
            networkIssueLayout.setVisibility(View.VISIBLE);
            networkIssueText.setVisibility(View.VISIBLE);
        } else if (error instanceof l) {
            if (jobs.isEmpty()) {
                jobsList.setVisibility(View.GONE);
                networkIssueLayout.setVisibility(View.VISIBLE);
                networkIssueText.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            } else if (jobsList.getFooterViewsCount()==0) {
                jobsList.addFooterView(networkFooter);
            }
        } else if (error instanceof t) {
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
    public void onRequestSuccess(String url, String apiEndPoint) {

    }

    @Override
    public void onResults(List<WalkInItem> jobs, int requestedPageNumber, boolean hasMorePages, String name, String model, String brand, String price, String companyName) {
        if(!O())return;

        page = requestedPageNumber;
        if (page == 1 && !this.jobs.isEmpty()) return;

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
            adapter.setItems(this.jobs, false);
            adapter.notifyDataSetChanged();
        }else if (page==1){
            noJobsLayout.setVisibility(View.VISIBLE);
            jobsList.setVisibility(View.GONE);
            networkIssueLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showProgress(boolean status) {
    }


    @Override
    public void b0() {
        super.b0();
        trackScreen(c(R.string.com_talvabex_FragmentPac_MyJobs));
        if(m() instanceof HomeActivity) {
            HomeActivity activity = (HomeActivity) m();
            activity.setSelectedMenu(MenuSection.MY_JOBS);
        }
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
    }

    @Override
    public void c0() {
        super.c0();
    }

    @Override
    public void d0() {
        super.d0();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.llRefresh:
                if (m() instanceof HomeActivity) {
                    resetAndReload();
                }
                break;
            case R.id.llnetworkIssueText:
                if (m() instanceof HomeActivity) {
                    resetAndReload();
                }
                break;
        }
    }
}
