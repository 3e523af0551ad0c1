package com.talvabex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.talvabex.R;
import com.talvabex.TestUtil;
import com.talvabex.model.SelectableItem;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class UserInfoScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private UserInfoScreen screen;

    @BeforeClass
    public static void startServer() {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    private void next() {
        screen.findViewById(R.id.btnContinueFloating).performClick();
    }

    /** Opens the drop-down and takes the first choice of its dialog. */
    private void chooseFirst() {
        screen.findViewById(R.id.relDropDown).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView choices = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getListView() : ((android.app.AlertDialog) dialog).getListView();
        shadowOf(choices).performItemClick(0);
        next();
    }

    /** Opens the drop-down's picker screen and hands back the given pick, as that screen would. */
    private void pickOnScreen(int opener, String screenClass, Intent picked) {
        screen.findViewById(opener).performClick();
        Intent asked = shadowOf(screen).getNextStartedActivity();
        assertEquals(screenClass, asked.getComponent().getClassName());
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, picked);
        next();
    }

    @Test
    public void theProfileFormIsSavedStepByStepAndPosted() throws Exception {
        AppPreferences.setCurrentCountryId(app, "1");
        Intent form = NormalCaseStartScreenTest.signUp(Robolectric.buildActivity(NormalCaseStartScreen.class).setup().get(),
                "9812345678", "Ravi Kumar");
        screen = Robolectric.buildActivity(UserInfoScreen.class, form).setup().get();
        EditText email = screen.findViewById(R.id.mTextInput);
        TestUtil.await(email::isShown);

        email.setText("ravi.kumar@example.com");
        next();
        chooseFirst();
        chooseFirst();
        pickOnScreen(R.id.relDropDown, StateList.class.getName(),
                new Intent().putExtra("state_id", "10").putExtra("state_name", "Karnataka"));
        pickOnScreen(R.id.relDropDown, CityList.class.getName(), new Intent().putExtra("id", "101").putExtra("city", "Bengaluru"));
        ArrayList<SelectableItem> roles = new ArrayList<>();
        roles.add(new SelectableItem("Android Developer", 2));
        pickOnScreen(R.id.mBtnAdd, TagSearch.class.getName(), new Intent().putExtra("intent_after_selected_tags", roles));

        TestUtil.await(() -> screen.isFinishing());
        assertEquals("com.talvabex.activities.HomeActivity", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        JSONObject answers = new JSONObject(AppPreferences.getUserConfigurationAnswers(app));
        assertEquals("ravi.kumar@example.com", answers.getString("emailId"));
        assertEquals("1", answers.getString("residingCountryId"));
        assertEquals("10", answers.getString("residingStateId"));
        assertEquals("101", answers.getString("residingCityId"));
        assertEquals("2", answers.getString("userRoles"));
        assertEquals(7, answers.length());
        assertEquals("Bengaluru", AppPreferences.getCurrentCity(app));
        assertEquals("Android Developer", AppPreferences.getQueryString(app));
        assertTrue(AppPreferences.getSkillRelatedScreenCompleted(app));
    }
}
