package com.talvabex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talvabex.R;
import com.talvabex.ServerSeed;
import com.talvabex.TestUtil;
import com.talvabex.model.CategoryScore;
import com.talvabex.model.RankedUser;
import com.talvabex.server.LocalServer;
import com.talvabex.util.AppPreferences;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SkillReportTest {
    private static String[] asha, ravi;
    private final Application app = RuntimeEnvironment.getApplication();
    private HomeActivity home;

    @BeforeClass
    public static void startServer() {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    /** Ravi got three Java questions right, Asha two of three (OOP Basics 2/2, Collections 0/1). */
    @Before
    public void signIn() throws Exception {
        if (asha == null) {
            ravi = ServerSeed.userWithAnswers("Ravi", "+919800000011", 1011, 1021, 1031);
            asha = ServerSeed.userWithAnswers("Asha", "+919800000012", 1011, 1022, 1031);
        }
        AppPreferences.setUid(app, asha[0]);
        AppPreferences.setRegistrationSession(app, asha[1]);
        AppPreferences.setIsRegistered(app);
    }

    private static ListView reportList(HomeActivity home) {
        TestUtil.await(() -> home.findViewById(R.id.mList) != null);
        ListView list = home.findViewById(R.id.mList);
        TestUtil.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    private ListView testsTabReport() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.home_nav_bottom)).setSelectedItemId(R.id.action_home_test);
        return reportList(home);
    }

    @Test
    public void reportCardTabShowsTheSkillScoresFromTheServer() {
        ListView list = testsTabReport();
        assertEquals(3, list.getAdapter().getCount());
        CategoryScore skill = (CategoryScore) list.getAdapter().getItem(0);
        assertEquals("Java", skill.getCategoryName());
        assertEquals(66.67, skill.getCategoryPercentage(), 0.001);
        CategoryScore oop = (CategoryScore) list.getAdapter().getItem(1);
        assertEquals("OOP Basics", oop.getSubCategoryName());
        assertEquals(100.0, oop.getSubCategoryPercentage(), 0.001);
        assertEquals(0.0, ((CategoryScore) list.getAdapter().getItem(2)).getSubCategoryPercentage(), 0.001);
    }

    @Test
    public void leaderboardOfASkillRanksItsUsers() {
        ListView list = testsTabReport();
        shadowOf(home).clearNextStartedActivities();
        list.getAdapter().getView(0, null, list).findViewById(R.id.mShowLeaderboard).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(UsersRating.class.getName(), opened.getComponent().getClassName());

        ListView ranks = Robolectric.buildActivity(UsersRating.class, opened).setup().get().findViewById(R.id.mLstRank);
        TestUtil.await(() -> ranks.getAdapter().getCount() >= 2);
        int[] rank = new int[2];
        for (int i = 0; i < ranks.getAdapter().getCount(); i++) {
            RankedUser user = (RankedUser) ranks.getAdapter().getItem(i);
            if (String.valueOf(user.getUserId()).equals(ravi[0])) rank[0] = user.getUserRank();
            if (String.valueOf(user.getUserId()).equals(asha[0])) rank[1] = user.getUserRank();
        }
        assertTrue("Ravi (3 of 3) ranks above Asha (2 of 3)", rank[0] > 0 && rank[0] < rank[1]);
    }

    @Test
    public void skillRowOfTheReportCardOpensThatSkillsReport() {
        Intent push = new Intent(app, HomeActivity.class).putExtra("intent_action_to_open_screen", true)
                .putExtra("intent_screen_name_to_open_from_main", "my_report_card").putExtra("intent_category_ids", "1");
        home = Robolectric.buildActivity(HomeActivity.class, push).setup().get();
        ListView list = reportList(home);
        int row = 0;
        while (!"Java".equals(((CategoryScore) list.getAdapter().getItem(row)).getCategoryName())) {
            row++;
        }
        shadowOf(home).clearNextStartedActivities();
        shadowOf(list).performItemClick(row);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(AssessmentDetail.class.getName(), opened.getComponent().getClassName());

        AssessmentDetail detail = Robolectric.buildActivity(AssessmentDetail.class, opened).setup().get();
        assertEquals("Java", ((TextView) detail.findViewById(R.id.mTxtSkillName)).getText().toString());
        assertEquals("66.67%", ((TextView) detail.findViewById(R.id.mTxtPercentage)).getText().toString());
        assertEquals(2 + 2, ((ListView) detail.findViewById(R.id.mListView)).getAdapter().getCount());
        detail.findViewById(R.id.btnAddSkillFloating).performClick();
        assertEquals(1, shadowOf(detail).getNextStartedActivity().getIntExtra("intent_skill_category_id", 0));
    }

    @Test
    public void addedSkillsReachTheServerAndAHeldSkillShowsAsPicked() throws Exception {
        AddSkills screen = Robolectric.buildActivity(AddSkills.class,
                new Intent(app, AddSkills.class).putExtra("intent_selected_skills", "1")).setup().get();
        ListView list = screen.findViewById(R.id.mLstSkill);
        TestUtil.await(() -> list.getAdapter().getCount() == 5);
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.arrowState).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.arrowState).getVisibility());

        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(2);
        screen.findViewById(R.id.mBtnDone).performClick();
        TestUtil.await(screen::isFinishing);
        assertEquals("yes", shadowOf(screen).getResultIntent().getStringExtra("intent_is_new_skills_added"));
        JSONObject tests = ServerSeed.post("get_tests_list", "application/x-www-form-urlencoded", "uid=" + asha[0]);
        assertTrue(tests.getJSONObject("payload").getJSONArray("freeTest").toString().contains("\"testId\":3"));
    }
}
