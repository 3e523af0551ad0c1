package com.talvabex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talvabex.R;
import com.talvabex.TestUtil;
import com.talvabex.config.AppUtils;
import com.talvabex.database.CallingDetailsDatabase;
import com.talvabex.database.InterestedActionsDb;
import com.talvabex.fragments.JobDetailFragment;
import com.talvabex.fragments.JobListingFragment;
import com.talvabex.fragments.MyJobsFragment;
import com.talvabex.fragments.RegionalJobListingFragment;
import com.talvabex.model.WalkInItem;
import com.talvabex.server.LocalServer;
import com.talvabex.util.AppPreferences;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    private static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fl_home);
    }

    /** The list of the fragment the home screen shows, once it holds count jobs. */
    private static ListView jobs(HomeActivity home, Class<? extends Fragment> type, int count) {
        TestUtil.await(() -> type.isInstance(shown(home)) && shown(home).getView() != null
                && ((ListView) shown(home).getView().findViewById(R.id.walkinlist)).getCount() == count);
        return shown(home).getView().findViewById(R.id.walkinlist);
    }

    private static String title(ListView list, int position) {
        return ((WalkInItem) list.getItemAtPosition(position)).getWalkindetail();
    }

    /** Runs the filter screen as the home screen opens it and hands its result back to the home screen. */
    private static void filter(HomeActivity home, java.util.function.Consumer<JobFilter> choices) {
        home.openJobFilter();
        Intent request = shadowOf(home).getNextStartedActivity();
        JobFilter filter = Robolectric.buildActivity(JobFilter.class, request).setup().get();
        choices.accept(filter);
        filter.findViewById(R.id.fab_addfilter).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
    }

    @Test
    public void theHomeScreenListsTheServersJobsAndOpensOne() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        ListView list = jobs(home, JobListingFragment.class, 5);
        assertEquals("Customer Support Executive", title(list, 0));
        assertEquals("Java Developer", title(list, 1));

        list.performItemClick(null, 1, 0);
        TestUtil.await(() -> shown(home) instanceof JobDetailFragment);
        assertEquals("5001", shown(home).getArguments().getString("Id"));
    }

    @Test
    public void aKeywordAndALocationRankTheMatchingJobsOfThatCityFirst() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        jobs(home, JobListingFragment.class, 5);
        new CallingDetailsDatabase(app).insertCity(131, "Chennai"); // the city picker's choice
        JobSearch search = Robolectric.buildActivity(JobSearch.class).setup().get();
        ((TextView) search.findViewById(R.id.searchText)).setText("java");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup tags = search.findViewById(R.id.tagsLayout);
        TestUtil.await(() -> tag(tags, "Java Developer") != null);
        tag(tags, "Java Developer").performClick();
        search.findViewById(R.id.btnContinueFloating).performClick();
        assertEquals("Java Developer", AppPreferences.getQueryString(app));

        filter(home, f -> { });

        ListView list = jobs(home, JobListingFragment.class, 2);
        assertEquals("Android Developer Intern", title(list, 0)); // Chennai
        assertEquals("Java Developer", title(list, 1));           // Bengaluru
    }

    private static View tag(ViewGroup tags, String text) {
        for (int i = 0; i < tags.getChildCount(); i++) {
            TextView name = (TextView) ((ViewGroup) tags.getChildAt(i)).getChildAt(0);
            if (name.getText().toString().equals(text)) return name;
        }
        return null;
    }

    @Test
    public void anExperienceFilterNarrowsTheList() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        jobs(home, JobListingFragment.class, 5);

        filter(home, f -> {
            f.findViewById(R.id.layoutExp).performClick();
            Intent pick = shadowOf(f).getNextStartedActivity();
            assertEquals(UserExperience.class.getName(), pick.getComponent().getClassName());
            shadowOf(f).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("exp", "5-10 years"));
        });

        ListView list = jobs(home, JobListingFragment.class, 3);
        assertEquals("Java Developer", title(list, 0));
        assertEquals("2 - 5 years", ((WalkInItem) list.getItemAtPosition(0)).getWalkinexp());
        assertEquals("5-10 years", AppPreferences.getCurrentExp(app));
    }

    @Test
    public void aRegionalKeywordListsTheHindiJobsOfTheState() {
        SearchRegionalKeyword keywords = Robolectric.buildActivity(SearchRegionalKeyword.class).setup().get();
        ListView list = keywords.findViewById(R.id.regionalKeywordList);
        TestUtil.await(() -> list.getAdapter() != null && list.getCount() == 5);
        list.performItemClick(null, 0, 0);
        assertEquals(1, shadowOf(keywords).getResultIntent().getIntExtra("keyId", 0));

        AppPreferences.setLocale(app, "hi");
        AppPreferences.setCurrentStateId(app, "12");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        TestUtil.await(() -> shown(home) instanceof RegionalJobListingFragment && shown(home).getView() != null
                && ((RecyclerView) shown(home).getView().findViewById(R.id.walkinlist)).getAdapter().getItemCount() == 2);
        RecyclerView jobs = shown(home).getView().findViewById(R.id.walkinlist);
        jobs.measure(0, 0);
        jobs.layout(0, 0, 480, 800);
        assertEquals("डिलीवरी वैन ड्राइवर", ((TextView) jobs.getChildAt(0).findViewById(R.id.walkindata)).getText().toString());
    }

    @Test
    public void aBookmarkedJobIsInMyJobsUntilItIsUnbookmarked() {
        NormalCaseStartScreenTest.signUp(Robolectric.buildActivity(NormalCaseStartScreen.class).setup().get(), "9812300061", "Meena Iyer");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = jobs(home, JobListingFragment.class, 5);
        InterestedActionsDb actions = new InterestedActionsDb(app);

        bookmarkIcon(list, 1).performClick();
        TestUtil.await(() -> actions.getUnsyncedBookmarkId() == AppUtils.defaultErrorCode);
        shadowOf(home).clickMenuItem(R.id.action_home_saved);
        ListView saved = jobs(home, MyJobsFragment.class, 1);
        assertEquals("Java Developer", title(saved, 0));

        bookmarkIcon(saved, 0).performClick();
        TestUtil.await(() -> actions.getUnsyncedBookmarkId() == AppUtils.defaultErrorCode);
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(home).clickMenuItem(R.id.action_home_saved);
        TestUtil.await(() -> shown(home) instanceof MyJobsFragment
                && shown(home).getView().findViewById(R.id.llNoMyJobs).getVisibility() == View.VISIBLE);
    }

    private static View bookmarkIcon(ListView list, int position) {
        return list.getAdapter().getView(position, null, list).findViewById(R.id.iv_job_bookmark);
    }
}
