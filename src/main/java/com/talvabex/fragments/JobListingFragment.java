/*
 * Shows a paged list of walk-in jobs and drives its loading. onCreate reads arguments and opens
 * databases. onCreateView builds the views and either reuses jobs already held or calls fetchJobs,
 * which picks city ids, query and experience and starts a JobListLoader with this fragment as its
 * callback. onResults appends or replaces jobs, stores paging state (page, more-pages flag, next
 * and excluded cities, source, location) for the next request, and switches between the list, the
 * no-jobs section and the network panels; onError picks a panel or a retry footer by error type.
 * Scrolling to the end requests the next page, guarded by isLoadingPage, while searchWithQuery,
 * resetFilters and reloadFirstPage restart from page one.
 */
package com.talvabex.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import com.talvabex.GetDataInBackgroundService;
import com.talvabex.R;
import com.talvabex.activities.HomeActivity;
import com.talvabex.adapters.JobListingAdapter;
import com.talvabex.config.CommonUtils;
import com.talvabex.database.CallingDetailsDatabase;
import com.talvabex.database.InterestedActionsDb;
import com.talvabex.database.PrefetchDbHelper;
import com.talvabex.fragments2.NetworkFragment;
import com.talvabex.helpers.ScrollInterfacedListView;
import com.talvabex.model.JobDetail;
import com.talvabex.model.MenuSection;
import com.talvabex.model.SelectableItem2;
import com.talvabex.model.WalkInItem;
import com.talvabex.network.JobListLoader;
import com.talvabex.util.AppPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class JobListingFragment extends NetworkFragment implements JobListLoader.ResultCallback, View.OnClickListener, AdapterView.OnItemClickListener, ScrollInterfacedListView.OnDetectScrollListener {
    private String source = null;
    private JobListingAdapter adapter;
    private ScrollInterfacedListView listView;
    private View rootView;
    /**
     * Set from each result's hasMorePages and reset to true when restarting from page one;
     * onDownScrolling requests no further page while it is false.
     */
    private boolean hasMorePages = true;
    /**
     * When true, the next non-empty result replaces the list instead of being appended; it is
     * cleared only then, so it survives empty results.
     */
    private boolean clearOnResult = false;
    private ArrayList<SelectableItem2> cities = new ArrayList();
    private int currentPage = 1;
    /**
     * excludeCityId and nextCityIds are paging hints taken from results and sent with the next
     * request; a result with an empty hint leaves the old value in place.
     */
    private String excludeCityId = null;
    private String nextCityIds = null;
    private String cityId;
    private String resultsSource = "c";
    private String currentLocation;
    private String query;
    private TextView networkIssueText;
    private TextView allExpSearchText;
    private TextView noJobsText;
    private TextView resetQueryText;
    private TextView changeFilterText;
    private TextView refreshText;
    private ImageButton filterButton;
    private LinearLayout refreshLayout;
    private LinearLayout networkIssueLayout;
    private View footerView;
    private Typeface lightTypeface;
    private Typeface boldTypeface;
    /**
     * Ids passed in the arguments; while non-empty the list is not paged by scrolling, and an
     * empty first page reports the jobs as expired.
     */
    private String jobIds;
    private RelativeLayout noJobSection;
    private List<WalkInItem> jobs = new ArrayList();
    private boolean recommended = false;
    private PrefetchDbHelper prefetchDbHelper;
    /**
     * Passed to adapter.setJobs with each result; resetFilters sets it true, the search and
     * argument paths set it false.
     */
    private boolean replaceResults = false;
    private InterestedActionsDb interestedActionsDb;
    private CallingDetailsDatabase callingDetailsDatabase;
    /**
     * Set when a scroll starts a page load and cleared in onResults, onError and onRequestError,
     * so repeated scroll events during one request start no extra loads.
     */
    private boolean isLoadingPage = false;

    /**
     * Shows the tutorial dialog at most once: the shown flag is saved before the dialog opens, so
     * dismissing it or leaving the screen does not bring it back.
     */
    private void showTutorial() {
        if (!AppPreferences.getJobSearchTutorialShown(getActivity())) {
            AppPreferences.setJobSearchTutorialShown(getActivity(), Boolean.valueOf(true));
            final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.listing_tutorial);
            dialog.setTitle(CommonUtils.EMPTY);
            dialog.setCancelable(true);
            ((ImageView) dialog.findViewById(R.id.cross1)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.cancel();
                }
            });
            dialog.show();
        }
    }

    /**
     * Jobs still held by the fragment when its view is rebuilt are shown again, and only an empty
     * list causes a request for currentPage. On reuse with HomeActivity.isVisible set, the flag is
     * consumed and the interested mark for the job named by HomeActivity.currentPage is refreshed.
     */
    private void refreshJobs() {
        if (!applyCachedJobs()) {
            fetchJobs(this.currentPage);
        } else if (HomeActivity.isVisible) {
            HomeActivity.isVisible = false;
            markInterestedJob();
        }
    }

    private void initDatabases() {
        this.interestedActionsDb = new InterestedActionsDb(getActivity());
        this.callingDetailsDatabase = new CallingDetailsDatabase(getActivity());
        this.prefetchDbHelper = new PrefetchDbHelper(getActivity());
    }

    private void initTypeFace() {
        this.lightTypeface = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Light.ttf");
        this.boldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "roboto_bold.ttf");
    }

    /**
     * Replaces cities with the list from CallingDetailsDatabase and joins their ids with
     * CommonUtils.COMMA in database order, e.g. ids 3 and 7 give "3", the separator, then "7";
     * with no cities the result stays CommonUtils.EMPTY.
     */
    private String makeCityId() {
        this.cities.clear();
        this.cities = this.callingDetailsDatabase.getCities();
        String cityIds = CommonUtils.EMPTY;
        for (SelectableItem2 selectableItem2 : this.cities) {
            if (cityIds.isEmpty()) {
                cityIds = CommonUtils.EMPTY + selectableItem2.getId();
            } else {
                cityIds = cityIds + CommonUtils.COMMA + selectableItem2.getId();
            }
        }
        return cityIds;
    }

    /**
     * The adapter is given the jobs list object itself, so later changes to jobs appear after
     * notifyDataSetChanged.
     */
    private void initAdapter() {
        this.adapter = new JobListingAdapter(getActivity(), this.jobs, this.lightTypeface, this.boldTypeface, this, true, this.recommended);
        this.listView.setAdapter(this.adapter);
    }

    private void initView() {
        this.listView = (ScrollInterfacedListView) this.rootView.findViewById(R.id.walkinlist);
        this.footerView = ((LayoutInflater) getActivity().getSystemService("layout_inflater")).inflate(R.layout.no_internet_connection_footer, this.listView, false);
        this.noJobSection = (RelativeLayout) this.rootView.findViewById(R.id.noJobAvailableSection);
        this.networkIssueLayout = (LinearLayout) this.rootView.findViewById(R.id.mLlNetworkIssueText);
        this.refreshLayout = (LinearLayout) this.rootView.findViewById(R.id.llRefresh);
        this.networkIssueText = (TextView) this.rootView.findViewById(R.id.networkIssueText);
        this.resetQueryText = (TextView) this.rootView.findViewById(R.id.resetQuery);
        this.changeFilterText = (TextView) this.rootView.findViewById(R.id.changeFilter);
        this.allExpSearchText = (TextView) this.rootView.findViewById(R.id.allExpSearch);
        this.noJobsText = (TextView) this.rootView.findViewById(R.id.noJobAvailableText);
        this.refreshText = (TextView) this.rootView.findViewById(R.id.txtRefresh);
        this.filterButton = (ImageButton) this.rootView.findViewById(R.id.btnFilterFloating);
        setClickListeners();
    }

    /**
     * The fragment is the one click listener for all these views; onClick tells the sources apart
     * by comparing the clicked view.
     */
    private void setClickListeners() {
        this.listView.setOnItemClickListener(this);
        this.listView.setOnDetectScrollListener(this);
        this.footerView.setOnClickListener(this);
        this.refreshText.setOnClickListener(this);
        this.allExpSearchText.setOnClickListener(this);
        this.resetQueryText.setOnClickListener(this);
        this.changeFilterText.setOnClickListener(this);
        this.refreshLayout.setOnClickListener(this);
        this.filterButton.setOnClickListener(this);
    }

    /**
     * Only inside HomeActivity: turns its floating button into a search button whose click calls
     * resetHomeView.
     */
    private void callToAction() {
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).fab.setVisibility(View.VISIBLE);
            ((HomeActivity) getActivity()).fab.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_white));
            ((HomeActivity) getActivity()).fab.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                        ((HomeActivity) getActivity()).resetHomeView();
                    }
                }
            });
        }
    }

    /**
     * Reads the saved count of list screen openings and then increments it; nothing happens when
     * the fragment is not attached.
     */
    private void trackScreenOpen() {
        if (!isAdded()) {
            return;
        }
        int openNumber = AppPreferences.getJobListScreenOpenNumber(getActivity());
        if (!isFibonacci(openNumber) || openNumber % 2 != 0) {
            isFibonacci(openNumber);
        }
        AppPreferences.incrementJobListScreenOpenNumber(getActivity());
    }

    private void changeToolbarLocation(final String query) {
        if (TextUtils.isEmpty(this.jobIds)) {
            TextUtils.isEmpty(query);
        }
        boolean isHome = getActivity() instanceof HomeActivity;
    }

    /**
     * Walks the sequence 1, 2, 3, 5, 8 and so on until a value reaches number: for 5 the values
     * run 1, 2, 3, 5 and it returns true; for 4 it stops at 5 and returns false; 0 skips the loop
     * and returns true, and negative numbers return false.
     */
    private boolean isFibonacci(int number) {
        int previous = 0;
        int current = 0;
        int next = 1;
        while (current < number) {
            current = previous + next;
            previous = next;
            next = current;
        }
        return current == number;
    }

    /**
     * @return true if the job list is not empty and was handed to the adapter, false if empty
     */
    public boolean applyCachedJobs() {
        // An empty list returns false, so refreshJobs falls back to a network fetch.
        if (CommonUtils.isListEmpty(this.jobs)) {
            return false;
        }
        this.adapter.setJobs(this.jobs, true);
        this.adapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Uses HomeActivity.currentPage as the walk-in id, looks up its stored send type and updates
     * only the first job with that id: set alert, applied, completed and send email mark it
     * interested and refresh the adapter, any other type clears the mark. No stored type or no
     * matching job leaves the list unchanged.
     */
    public void markInterestedJob() {
        if (CommonUtils.isListEmpty(this.jobs) || this.jobs.size() <= 0) {
            return;
        }
        int walkInId = HomeActivity.currentPage;
        String sendType = this.interestedActionsDb.getSendType(walkInId);
        if (sendType != null) {
            for (int i = 0; i < this.jobs.size(); i++) {
                if (this.jobs.get(i).getId().equals(walkInId)) {
                    if (sendType != null && (sendType.equals(JobDetail.SET_ALERT) || sendType.equals(JobDetail.APPLIED_JOB) || sendType.equals(JobDetail.COMPLETED_JOB) || sendType.equals(JobDetail.SEND_EMAIL))) {
                        this.jobs.get(i).setIsJobInterested(true);
                        this.adapter.notifyDataSetChanged();
                        return;
                    }
                    this.jobs.get(i).setIsJobInterested(false);
                    return;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.job_list, viewGroup, false);
        // Views must exist before refreshJobs, the adapter and the click listeners touch them.
        initView();
        changeToolbarLocation(AppPreferences.getQueryString(getActivity()));
        initTypeFace();
        // On a first creation jobs is empty, so this starts a fetch and applyCachedJobs does not
        // reach the adapter; when the view is rebuilt with jobs kept, the earlier adapter is
        // refreshed and then replaced by initAdapter below over the same list.
        refreshJobs();
        showTutorial();
        initAdapter();
        trackScreenOpen();
        callToAction();
        return this.rootView;
    }

    @Override
    public void onRequestError(VolleyError error, String url) {
        // Failures reported here only release the scroll guard; no panel changes.
        this.isLoadingPage = false;
    }

    @Override
    public void onError(Exception exception) {
        // The guard is released before the attached check, so a failure after detaching still lets
        // later scrolls load.
        this.isLoadingPage = false;
        if (!isAdded()) {
            return;
        }
        if (exception == null) {
            return;
        } else if (exception instanceof IOException) {
            this.noJobSection.setVisibility(View.GONE);
            this.listView.setVisibility(View.GONE);
            this.networkIssueLayout.setVisibility(View.VISIBLE);
            this.networkIssueText.setVisibility(View.VISIBLE);
        } else if (exception instanceof NoConnectionError) {
            this.noJobSection.setVisibility(View.GONE);
            if (this.jobs.isEmpty()) {
                this.listView.setVisibility(View.GONE);
                this.networkIssueLayout.setVisibility(View.VISIBLE);
                this.networkIssueText.setVisibility(View.VISIBLE);
                this.refreshLayout.setVisibility(View.GONE);
            } else if (this.listView.getFooterViewsCount() == 0) {
                this.listView.addFooterView(this.footerView);
            }
        } else if (exception instanceof TimeoutError) {
            this.noJobSection.setVisibility(View.GONE);
            if (this.jobs.isEmpty()) {
                this.listView.setVisibility(View.GONE);
                this.networkIssueLayout.setVisibility(View.GONE);
                this.networkIssueText.setVisibility(View.GONE);
                this.refreshLayout.setVisibility(View.VISIBLE);
            } else if (this.listView.getFooterViewsCount() == 0) {
                this.listView.addFooterView(this.footerView);
            }
        }
    }

    @Override
    public void onRequestSuccess(String response, String url) {
    }

    @Override
    public void onResults(List<WalkInItem> list, int page, boolean hasMorePages, String nextCity, String resultsSource, String nextExcludeCity, String source, String location) {
        // Runs before the attached check, so the scroll guard and the filter button are reset even
        // when the fragment has left its activity.
        this.isLoadingPage = false;
        setFilterButtonVisible(true);
        if (isAdded()) {
            // Empty hints keep the previous values, so a page without them still sends the last
            // known cities next time.
            if (!TextUtils.isEmpty(nextExcludeCity)) {
                this.excludeCityId = nextExcludeCity;
            }
            if (!TextUtils.isEmpty(nextCity)) {
                this.nextCityIds = nextCity;
            }
            // Source, results source and location are stored even for an empty page and are sent
            // with every later request from fetchJobs.
            this.source = source;
            this.resultsSource = resultsSource;
            this.currentLocation = location;
            // Removes any retry footer left by an earlier failure now that a request succeeded.
            this.listView.removeFooterView(this.footerView);
            this.hasMorePages = hasMorePages;
            // The page reported by the loader overrides the counter that onDownScrolling already
            // advanced.
            this.currentPage = page;
            if (list.size() > 0) {
                this.noJobSection.setVisibility(View.GONE);
                this.networkIssueLayout.setVisibility(View.GONE);
                this.refreshLayout.setVisibility(View.GONE);
                this.networkIssueText.setVisibility(View.GONE);
                this.listView.setVisibility(View.VISIBLE);
                // Dropping the old list here, not when the search starts, keeps the earlier jobs
                // visible until new ones arrive.
                if (this.clearOnResult) {
                    this.clearOnResult = false;
                    this.jobs.clear();
                }
                this.jobs.addAll(list);
                this.adapter.setJobs(this.jobs, this.replaceResults);
                this.adapter.notifyDataSetChanged();
                // Only a non-empty first page starts the background details prefetch.
                if (page == 1) {
                    startDetailsPrefetch();
                }
            } else if (page == 1) {
                this.noJobSection.setVisibility(View.VISIBLE);
                String queryString = AppPreferences.getQueryString(getActivity());
                String currentExp = AppPreferences.getCurrentExp(getActivity());
                this.allExpSearchText.setVisibility(View.GONE);
                this.resetQueryText.setVisibility(View.GONE);
                this.changeFilterText.setVisibility(View.GONE);
                // Message priority: an explicit id list means the jobs expired; otherwise a
                // narrowed experience offers an all-experience search; otherwise a saved query
                // offers changing the filter. With none of these, no action text is shown.
                if (!TextUtils.isEmpty(this.jobIds)) {
                    this.resetQueryText.setVisibility(View.VISIBLE);
                    this.noJobsText.setVisibility(View.VISIBLE);
                    this.noJobsText.setText(getString(R.string.jobs_expired));
                } else if (!TextUtils.isEmpty(currentExp) && !currentExp.equalsIgnoreCase("Any Experience")) {
                    this.allExpSearchText.setVisibility(View.VISIBLE);
                    this.noJobsText.setVisibility(View.VISIBLE);
                    this.noJobsText.setText(getString(R.string.noWalkinsFound));
                } else if (!TextUtils.isEmpty(queryString)) {
                    this.changeFilterText.setVisibility(View.VISIBLE);
                    this.noJobsText.setVisibility(View.VISIBLE);
                    this.noJobsText.setText(getString(R.string.noQueryResults));
                }
                this.listView.setVisibility(View.GONE);
                this.networkIssueLayout.setVisibility(View.GONE);
                this.refreshLayout.setVisibility(View.GONE);
                this.networkIssueText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isAdded()) {
            return;
        }
        boolean isHome = getActivity() instanceof HomeActivity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reports the screen name and, inside HomeActivity, marks job search as the
        // selected menu section.
        trackScreen(getString(R.string.com_talvabex_FragmentPac_JobDataListing));
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).setSelectedSection(MenuSection.JOB_SEARCH);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Arguments are read before any view exists, so the first fetchJobs already uses the
        // passed ids, query and city.
        readArguments();
        initDatabases();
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
    public void onUpScrolling() {
    }

    /**
     * City ids come from the argument city id first, then from the next cities of the last result,
     * and only then from the saved cities in the database. An empty query field is filled from the
     * saved query, and the deep-link empty marker is sent as CommonUtils.EMPTY. The loader
     * receives this fragment as its callback, with the paging hints, source and location kept from
     * the last result.
     */
    public void fetchJobs(int page) {
        String cityIds;
        if (!TextUtils.isEmpty(this.cityId)) {
            cityIds = this.cityId;
        } else if (TextUtils.isEmpty(this.nextCityIds)) {
            cityIds = makeCityId();
        } else {
            cityIds = this.nextCityIds;
        }
        String currentExp = AppPreferences.getCurrentExp(getActivity());
        if (TextUtils.isEmpty(this.query)) {
            this.query = AppPreferences.getQueryString(getActivity());
        }
        String searchQuery = this.query.equalsIgnoreCase(CommonUtils.queryDeepLinkingEmpty) ? CommonUtils.EMPTY : this.query;
        changeToolbarLocation(searchQuery);
        new JobListLoader(getActivity(), getActivity(), this, cityIds, currentExp, this.jobIds, searchQuery, page, this.excludeCityId, this.source, this.resultsSource, this.currentLocation);
    }

    /**
     * Starts a fresh search from page one: city, ids, paging hints and source are cleared, and the
     * current jobs are replaced when the first non-empty result arrives.
     */
    public void searchWithQuery(String query) {
        this.clearOnResult = true;
        this.replaceResults = false;
        this.query = query;
        this.cityId = CommonUtils.EMPTY;
        this.nextCityIds = null;
        this.excludeCityId = null;
        this.jobIds = CommonUtils.EMPTY;
        this.source = null;
        fetchJobs(1);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        boolean isHome = getActivity() instanceof HomeActivity;
        // The clicked position indexes jobs directly; the job id is passed to JobDetailFragment
        // under "Id" only when hosted in HomeActivity.
        String jobId = String.valueOf(this.jobs.get(position).getId());
        if (getActivity() instanceof HomeActivity) {
            Bundle bundle = new Bundle();
            bundle.putString("Id", jobId);
            ((HomeActivity) getActivity()).openFragment(new JobDetailFragment(), bundle);
        }
    }

    /* loads the next page once the list is scrolled to its end */
    @Override
    public void onDownScrolling() {
        // Lists opened for a fixed set of job ids are never paged.
        if (TextUtils.isEmpty(this.jobIds)) {
            // Loads when the last visible child's bottom lines up with the list height plus scroll
            // offset, more pages remain and no page load is running. The guard is set before
            // currentPage advances, so one request starts; after a failed load currentPage stays
            // advanced and a retry asks for that same page again.
            if (this.listView.getChildAt(this.listView.getChildCount() - 1).getBottom() - (this.listView.getHeight() + this.listView.getScrollY()) == 0 && this.hasMorePages && !this.isLoadingPage) {
                this.isLoadingPage = true;
                this.currentPage++;
                fetchJobs(this.currentPage);
            }
        }
    }

    @Override
    public void showProgress(boolean show) {
    }

    /**
     * Showing runs a grow animation only when the button is gone; hiding starts a shrink animation
     * and sets it gone.
     */
    public void setFilterButtonVisible(boolean visible) {
        if (visible) {
            if (this.filterButton.getVisibility() == View.GONE) {
                this.filterButton.setVisibility(View.VISIBLE);
                ViewPropertyAnimatorCompat animate = ViewCompat.animate(this.filterButton);
                animate.scaleX(1.0f);
                animate.scaleY(1.0f);
                animate.start();
            }
        } else {
            ViewPropertyAnimatorCompat animate = ViewCompat.animate(this.filterButton);
            animate.scaleX(0.0f);
            animate.scaleY(0.0f);
            animate.start();
            this.filterButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.equals(this.allExpSearchText)) {
            // Saves the any-experience choice so fetchJobs reads it, then loads page one.
            this.currentPage = 1;
            AppPreferences.setCurrentExp(getActivity(), getString(R.string.any_experience_txt));
            fetchJobs(this.currentPage);
        } else if (view.equals(this.resetQueryText)) {
            if (getActivity() instanceof HomeActivity) {
                clearQuery();
            }
        } else if (view.equals(this.changeFilterText)) {
            boolean isHome = getActivity() instanceof HomeActivity;
        } else if (view.equals(this.refreshText)) {
            // The refresh text, the refresh layout and the retry footer each request currentPage
            // again when hosted in HomeActivity.
            if (getActivity() instanceof HomeActivity) {
                fetchJobs(this.currentPage);
            }
        } else if (view.equals(this.refreshLayout)) {
            if (getActivity() instanceof HomeActivity) {
                fetchJobs(this.currentPage);
            }
        } else if (view.equals(this.footerView)) {
            if (getActivity() instanceof HomeActivity) {
                fetchJobs(this.currentPage);
            }
        } else if (view.equals(this.filterButton)) {
            boolean isHome = getActivity() instanceof HomeActivity;
        }
    }

    /**
     * Joins the pending walk-in ids from PrefetchDbHelper with CommonUtils.COMMA, e.g. 12 and 40
     * give "12", the separator, then "40", and passes them to GetDataInBackgroundService under
     * "intent_start_service_for_details"; the service starts only while an activity is attached.
     */
    public void startDetailsPrefetch() {
        ArrayList<Integer> pendingWalkInIds = this.prefetchDbHelper.getPendingWalkInIds();
        String walkInIds = CommonUtils.EMPTY;
        for (Integer num : pendingWalkInIds) {
            walkInIds = walkInIds.isEmpty() ? String.valueOf(num.intValue()) : walkInIds + CommonUtils.COMMA + num;
        }
        Intent intent = new Intent(getActivity(), GetDataInBackgroundService.class);
        intent.putExtra("intent_start_service_for_details", walkInIds);
        if (getActivity() != null) {
            getActivity().startService(intent);
        }
    }

    /**
     * Each argument key is used only when present. A query or city id sets clearOnResult so the
     * first result replaces any jobs, and recommended is true whenever "intent_recommended" holds
     * any value.
     */
    public void readArguments() {
        if (!(getArguments() == null || getArguments().getString("intent_jobs_ids") == null)) {
            this.jobIds = getArguments().getString("intent_jobs_ids");
        }
        if (!(getArguments() == null || getArguments().getString("query") == null)) {
            this.clearOnResult = true;
            this.replaceResults = false;
            this.query = getArguments().getString("query");
        }
        if (!(getArguments() == null || getArguments().getString("intent_city_id") == null)) {
            this.clearOnResult = true;
            this.replaceResults = false;
            this.cityId = getArguments().getString("intent_city_id");
        }
        this.recommended = getArguments() != null && getArguments().getString("intent_recommended") != null;
    }

    /**
     * Clears every filter and paging hint back to its default (results source "c") and loads page
     * one with replaceResults true, replacing jobs on the first non-empty result.
     */
    public void resetFilters() {
        this.clearOnResult = true;
        this.jobIds = CommonUtils.EMPTY;
        this.replaceResults = true;
        this.query = CommonUtils.EMPTY;
        this.cityId = CommonUtils.EMPTY;
        this.hasMorePages = true;
        this.excludeCityId = null;
        this.source = null;
        this.nextCityIds = null;
        this.currentLocation = null;
        this.resultsSource = "c";
        fetchJobs(1);
    }

    /**
     * Keeps filters and paging hints, only restarting at page one and replacing jobs on the next
     * non-empty result.
     */
    public void reloadFirstPage() {
        this.clearOnResult = true;
        this.hasMorePages = true;
        fetchJobs(1);
    }

    /**
     * Deletes prefetched job details and drops the explicit id list before reloading, so the
     * reload is a normal paged search.
     */
    public void clearQuery() {
        new PrefetchDbHelper(getActivity()).clearDetails();
        this.jobIds = CommonUtils.EMPTY;
        String.format(getString(R.string.allCountry), AppPreferences.getCurrentCountryName(getActivity()));
        reloadFirstPage();
    }
}
