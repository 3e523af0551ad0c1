package com.talvabex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.talvabex.R;
import com.talvabex.util.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MobileAuthTest {
    private MobileAuth screen;

    /** Enters the phone number and asks for its code: the code is sent and the code page shows. */
    @Before
    public void sendCode() {
        screen = Robolectric.buildActivity(MobileAuth.class).setup().get();
        ((EditText) screen.findViewById(R.id.mobile_auth_enter_mobile)).setText("9876543210");
        screen.findViewById(R.id.mobile_auth_button_phone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mobileauth_otp_page).getVisibility());
        assertEquals("9876543210", AppPreferences.getPhone(screen));
    }

    @Test
    public void theCodeFromTheSmsVerifiesTheNumber() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(6, ((EditText) screen.findViewById(R.id.et_main_otp_field)).length());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("9876543210", shadowOf(screen).getResultIntent().getStringExtra("user_mobile"));
    }

    @Test
    public void aWrongCodeIsRejected() {
        String wrong = "000000";
        ((EditText) screen.findViewById(R.id.et_main_otp_field)).setText(wrong);
        screen.findViewById(R.id.mobile_auth_button_otp).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(screen.getString(R.string.incorrect_otp), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
