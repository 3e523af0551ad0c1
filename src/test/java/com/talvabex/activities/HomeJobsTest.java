package com.talvabex.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talvabex.R;
import com.talvabex.TestUtil;
import com.talvabex.adapters.JobListAdapter;
import com.talvabex.config.AppUtils;
import com.talvabex.database.CallingDetailsDatabase;
import com.talvabex.database.InterestedActionsDb;
import com.talvabex.fragments.JobDetailFragment;
import com.talvabex.fragments.JobListingFragment;
import com.talvabex.fragments.MyJobsFragment;
import com.talvabex.fragments.RegionalJobListingFragment;
import com.talvabex.model.StateItem;
import com.talvabex.model.WalkInItem;
import com.talvabex.server.LocalServer;
import com.talvabex.util.AppPreferences;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.Consumer;

/** The home screen's jobs: listing, search, filter, regional keywords, bookmarks (all against the server replacement). */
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

    private static WalkInItem job(ListView list, int position) {
        return (WalkInItem) list.getItemAtPosition(position);
    }

    /** The filter screen as the home screen opens it; its result goes back to the home screen. */
    private static void filter(HomeActivity home, Consumer<JobFilter> choices) {
        home.openJobFilter();
        Intent request = shadowOf(home).getNextStartedActivity();
        JobFilter filter = Robolectric.buildActivity(JobFilter.class, request).setup().get();
        choices.accept(filter);
        filter.findViewById(R.id.fab_addfilter).performClick();
        shadowOf(home).receiveResult(request, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
    }

    @Test
    public void theHomeScreenListsTheServersJobsAndOpensOne() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        ListView list = jobs(home, JobListingFragment.class, 5);
        assertEquals("Customer Support Executive", job(list, 0).getWalkindetail()); // newest first
        assertEquals("Java Developer", job(list, 1).getWalkindetail());
        assertEquals(1, home.getSupportFragmentManager().getFragments().size()); // one list

        home.fab.performClick(); // the list's search fab opens the filter once
        int filters = 0;
        for (Intent i = shadowOf(home).getNextStartedActivity(); i != null; i = shadowOf(home).getNextStartedActivity()) {
            if (i.getComponent().getClassName().equals(JobFilter.class.getName())) filters++;
        }
        assertEquals(1, filters);

        list.performItemClick(null, 1, 0);
        TestUtil.await(() -> shown(home) instanceof JobDetailFragment);
        assertEquals("5001", shown(home).getArguments().getString("Id"));
    }

    @Test
    public void aDeepLinkWithoutAUsableIdOpensTheListing() {
        for (String link : new String[] {"https://app.example/a", "https://app.example/a/java-test", "https://app.example/a/x-abc-skill"}) {
            Intent opened = new Intent(app, HomeActivity.class).setData(Uri.parse(link));
            jobs(Robolectric.buildActivity(HomeActivity.class, opened).setup().get(), JobListingFragment.class, 5);
        }
    }

    @Test
    public void aKeywordAndALocationRankTheMatchingJobsOfThatCityFirst() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        jobs(home, JobListingFragment.class, 5);
        new CallingDetailsDatabase(app).insertCity(131, "Chennai"); // what the city picker stores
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
        assertEquals("Android Developer Intern", job(list, 0).getWalkindetail()); // in Chennai
        assertEquals("Java Developer", job(list, 1).getWalkindetail());           // in Bengaluru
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
        assertEquals("Java Developer", job(list, 0).getWalkindetail());
        assertEquals("2 - 5 years", job(list, 0).getWalkinexp());
    }

    @Test
    public void aWholeStateAsTheLocationListsTheJobsOfAllItsCitiesFirst() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        jobs(home, JobListingFragment.class, 5);

        filter(home, f -> {
            f.findViewById(R.id.layoutCities).performClick();
            Intent pick = shadowOf(f).getNextStartedActivity();
            StateList states = Robolectric.buildActivity(StateList.class, pick).setup().get();
            ListView list = states.findViewById(R.id.cityLst);
            TestUtil.await(() -> list.getAdapter() != null && list.getCount() > 0);
            int row = 0;
            while (!((StateItem) list.getItemAtPosition(row)).getStateName().equals("Maharashtra")) row++;
            shadowOf(list).performItemClick(row);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "Yes, whole state"
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(f).receiveResult(pick, shadowOf(states).getResultCode(), shadowOf(states).getResultIntent());
        });

        ListView list = jobs(home, JobListingFragment.class, 5);
        TestUtil.await(() -> list.getCount() == 5 && "Accounts Assistant".equals(job(list, 0).getWalkindetail())); // in Mumbai
        assertEquals("Data Entry Operator (Work From Home)", job(list, 1).getWalkindetail());                   // in Pune
    }

    @Test
    public void aRegionalKeywordListsTheHindiJobsOfTheState() {
        AppPreferences.setLocale(app, "hi");
        AppPreferences.setCurrentStateId(app, "12");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rl_home_job_keyword).performClick();
        Intent asked = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchRegionalKeyword.class.getName(), asked.getComponent().getClassName());

        SearchRegionalKeyword keywords = Robolectric.buildActivity(SearchRegionalKeyword.class, asked).setup().get();
        ListView list = keywords.findViewById(R.id.regionalKeywordList);
        TestUtil.await(() -> list.getAdapter() != null && list.getCount() == 5);
        list.performItemClick(null, 0, 0);
        assertEquals(1, shadowOf(keywords).getResultIntent().getIntExtra("keyId", 0));
        shadowOf(home).receiveResult(asked, Activity.RESULT_OK, shadowOf(keywords).getResultIntent());

        TestUtil.await(() -> shown(home) instanceof RegionalJobListingFragment && shown(home).getView() != null
                && ((RecyclerView) shown(home).getView().findViewById(R.id.walkinlist)).getAdapter().getItemCount() == 2);
        JobListAdapter found = (JobListAdapter) ((RecyclerView) shown(home).getView().findViewById(R.id.walkinlist)).getAdapter();
        assertEquals("ड्राइवर", found.jobs.get(0).getJobTitle());
        assertEquals("डिलीवरी वैन ड्राइवर", found.jobs.get(1).getJobTitle());
    }

    @Test
    public void aBookmarkedJobIsInMyJobsUntilItIsUnbookmarked() throws Exception {
        signUp("{\"name\":\"Meena Iyer\",\"userPhoneColl\":[{\"phone\":\"9812300061\"}]}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = jobs(home, JobListingFragment.class, 5);
        InterestedActionsDb actions = new InterestedActionsDb(app);

        bookmarkIcon(list, 1).performClick();
        TestUtil.await(() -> actions.getUnsyncedBookmarkId() == AppUtils.defaultErrorCode);
        shadowOf(home).clickMenuItem(R.id.action_home_saved);
        ListView saved = jobs(home, MyJobsFragment.class, 1);
        assertEquals("Java Developer", job(saved, 0).getWalkindetail());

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

    /** Registers a user with the server and keeps the session as the sign-up screen does. */
    private void signUp(String registration) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/add_update_user_java_v2").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        c.getOutputStream().write(registration.getBytes(StandardCharsets.UTF_8));
        JSONObject user = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("response");
        AppPreferences.setUid(app, user.getString("uid"));
        AppPreferences.setRegistrationSession(app, user.getString("passkey"));
        AppPreferences.setIsRegistered(app);
    }
}
