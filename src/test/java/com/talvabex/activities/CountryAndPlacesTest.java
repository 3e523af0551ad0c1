package com.talvabex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.talvabex.R;
import com.talvabex.TestUtil;
import com.talvabex.server.LocalServer;
import com.talvabex.start.AppStart;
import com.talvabex.util.AppPreferences;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CountryAndPlacesTest {

    @BeforeClass
    public static void startServer() {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    private static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** Taps the row showing name in the screen's list (loaded from the server) and returns the screen's result. */
    private static Intent pick(Activity screen, String name) {
        ListView list = screen.findViewById(R.id.cityLst);
        TestUtil.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        int row = 0;
        while (!((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.textCity)).getText().toString().equals(name)) {
            row++;
        }
        shadowOf(list).performItemClick(row);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }

    @Test
    public void countryIsChosenFromTheServersListAndItsSettingsAskForThePhoneAfterGoogleSignIn() throws Exception {
        CountryScreen screen = launch(CountryScreen.class, new Intent());
        assertEquals("1", AppPreferences.getCurrentCountryId(screen));

        screen.findViewById(R.id.relCountry).performClick();
        Intent asked = shadowOf(screen).getNextStartedActivity();
        Intent chosen = pick(launch(CountryList.class, asked), "United Arab Emirates");
        assertEquals("2", chosen.getStringExtra("country_id"));

        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, chosen);
        assertEquals("United Arab Emirates", ((TextView) screen.findViewById(R.id.txtHintAndSelection)).getText().toString());
        assertEquals("2", AppPreferences.getCurrentCountryId(screen));
        TestUtil.await(() -> AppPreferences.getFunctionalitiesData(screen).contains("I am interested in the %s vacancy."));

        screen.findViewById(R.id.btnContinueFloating).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(GoogleLoginScreen.class.getName(), next.getComponent().getClassName());

        // this country's settings switch the phone check on: Google sign-in goes on to MobileAuth
        GoogleLoginScreen login = launch(GoogleLoginScreen.class, next);
        shadowOf(login).callOnActivityResult(101, Activity.RESULT_OK, AppStart.googleSignInResult());
        TestUtil.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MobileAuth.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void statesAndTheCitiesOfTheChosenStateComeFromTheServer() {
        Intent state = pick(launch(StateList.class, new Intent().putExtra("intent_city_need_to_ask", "no")), "Karnataka");
        assertEquals("10", state.getStringExtra("state_id"));
        assertEquals("Karnataka", state.getStringExtra("state_name"));

        CityList cities = launch(CityList.class, new Intent().putExtra("state_id", "10"));
        ListView list = cities.findViewById(R.id.cityLst);
        TestUtil.await(() -> list.getAdapter().getCount() == 3);
        boolean[] cleared = {false}; // the search box emptied: every city again
        ((Filterable) list.getAdapter()).getFilter().filter("", count -> cleared[0] = true);
        TestUtil.await(() -> cleared[0]);
        assertEquals(3, list.getAdapter().getCount());
        Intent city = pick(cities, "Mysuru");
        assertEquals("102", city.getStringExtra("id"));
        assertEquals("Mysuru", city.getStringExtra("city"));
    }
}
