package com.talvabex.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.Status;
import com.talvabex.R;
import com.talvabex.server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The start: runs the app under Robolectric from the launcher activity of the manifest, against the
 * local server replacement. Like Android it starts each screen the app asks for, delivers the results
 * of screens started for a result and answers permission requests (granted); it plays the Google
 * Play services device part of Google sign-in; and it taps through each onboarding screen as a new
 * user would. Each screen's class and visible text is printed. It stops when no new screen is asked
 * for, or after MAX_SCREENS screens. Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final int MAX_SCREENS = 15;
    private static final long QUIET_MILLIS = 8000;

    private final Application app = RuntimeEnvironment.getApplication();
    /** Screens below the current one, with the request code each started its successor for (-1: none). */
    private final Deque<ActivityController<?>> backStack = new ArrayDeque<>();
    private final Deque<Integer> requestCodes = new ArrayDeque<>();
    private int userSteps;
    private ShadowActivity.PermissionsRequest answeredPermissions;

    @Test
    public void start() throws Exception {
        LocalServer.start();
        try {
            run(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        } finally {
            LocalServer.stop();
        }
    }

    private void run(Intent next) throws Exception {
        ActivityController<?> current = null;
        int requestCode = -1;
        for (int screens = 1; next != null; screens++) {
            System.out.println("\n[" + screens + "] asked for " + next.getComponent().getClassName());
            Class<? extends Activity> screen;
            try {
                screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("    (not in this build: the start ends here)");
                return;
            }
            if (current != null) {
                if (current.get().isFinishing()) {
                    current.pause().stop().destroy();
                } else {
                    current.pause().stop();
                    backStack.push(current);
                    requestCodes.push(requestCode);
                }
            }
            current = Robolectric.buildActivity(screen, next).setup();
            userSteps = 0;
            print(current.get());
            if (screens == MAX_SCREENS) {
                return;
            }
            next = null;
            while (next == null) {
                Intent asked = waitForNextScreen(current.get());
                requestCode = requestCodeOf(current.get(), asked);
                if (asked != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.getAction())) {
                    continue; // the permission dialog: answered in grantPermissions
                } else if (asked != null && asked.getComponent() == null) {
                    System.out.println("    asks for " + asked + " outside the app: nothing here answers it");
                } else if (asked != null && asked.getComponent().getClassName().startsWith("com.google.android.gms")) {
                    System.out.println("    Google Play services' sign-in screen answers: signed in as asha.verma@example.com");
                    shadowOf(current.get()).callOnActivityResult(requestCode, Activity.RESULT_OK, googleSignInResult());
                } else if (asked != null) {
                    next = asked;
                } else if (current.get().isFinishing() && !backStack.isEmpty()) {
                    current = backToCaller(current);
                    System.out.println("\n    back on " + current.get().getClass().getName());
                } else {
                    System.out.println("\nNo new screen asked for: the start ends here.");
                    return;
                }
            }
        }
    }

    /** Closes a finished screen and hands its result to the screen that started it, as Android does. */
    private ActivityController<?> backToCaller(ActivityController<?> finished) {
        ShadowActivity shadow = shadowOf(finished.get());
        finished.pause().stop().destroy();
        ActivityController<?> caller = backStack.pop();
        int code = requestCodes.pop();
        caller.restart();
        if (code >= 0) {
            shadowOf(caller.get()).callOnActivityResult(code, shadow.getResultCode(), shadow.getResultIntent());
        }
        caller.resume();
        userSteps = 0;
        return caller;
    }

    private static int requestCodeOf(Activity activity, Intent asked) {
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        while (asked != null && forResult != null && !forResult.intent.filterEquals(asked)) {
            forResult = shadowOf(activity).getNextStartedActivityForResult();
        }
        return asked != null && forResult != null ? forResult.requestCode : -1;
    }

    /** Runs the app (and its user) until it asks for a screen, or finishes, or stays quiet. */
    private Intent waitForNextScreen(Activity activity) throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < QUIET_MILLIS) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent asked = shadowOf(app).getNextStartedActivity();
            if (asked != null) {
                return asked;
            }
            if (activity.isFinishing()) {
                return null;
            }
            if (grantPermissions(activity) || actAsUser(activity)) {
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** The system permission dialog: the user allows everything asked for. */
    private boolean grantPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answeredPermissions) {
            return false;
        }
        answeredPermissions = request;
        System.out.println("    system asks for " + String.join(", ", request.requestedPermissions) + ": the user allows");
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        return true;
    }

    /** Google Play services' sign-in screen, answered with a signed-in account. */
    public static Intent googleSignInResult() throws Exception {
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"100001\",\"tokenId\":\"id-token-100001\","
                + "\"email\":\"asha.verma@example.com\",\"displayName\":\"Asha Verma\",\"expirationTime\":\""
                + (System.currentTimeMillis() / 1000 + 3600) + "\",\"grantedScopes\":[\"email\",\"openid\"],"
                + "\"obfuscatedIdentifier\":\"100001\"}");
        return new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }

    /** One tap or entry of a new user on the screen, when the screen is ready for it; false when there is none. */
    private boolean actAsUser(Activity a) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
            return chooseFirst(dialog);
        }
        String name = a.getClass().getSimpleName();
        int step = userSteps;
        switch (name) {
            case "CountryScreen":
                return step == 0 && tap(a, R.id.btnContinueFloating);
            case "GoogleLoginScreen":
                return step == 0 ? tap(a, R.id.tv_login_skip)
                        : step == 1 ? tap(a, R.id.btn_login_permissions) : step == 2 && tap(a, R.id.sign_in_button);
            case "NormalCaseStartScreen":
                return shown(a, R.id.mEditPhone) ? type(a, R.id.mEditPhone, "9876543210") && tap(a, R.id.btn_normal_submit)
                        : step < 2 && type(a, R.id.mEditTxtName, "Asha Verma") && tap(a, R.id.btn_normal_submit);
            case "UserInfoScreen":
                return fillProfileStep(a);
            case "StateList":
            case "CityList":
                return step == 0 && pickFirst(a, R.id.cityLst);
            case "TagSearch":
                return step == 0 ? pickFirst(a, R.id.mLstTags) : step == 1 && tap(a, R.id.mBtnDone);
            default:
                return false;
        }
    }

    /** The profile wizard shows one field at a time: fill it, then continue. */
    private boolean fillProfileStep(Activity a) {
        TextView selection = a.findViewById(R.id.txtHintAndSelection);
        if (shown(a, R.id.mTextInput) && ((EditText) a.findViewById(R.id.mTextInput)).length() == 0) {
            return type(a, R.id.mTextInput, "asha.verma@example.com") && tap(a, R.id.btnContinueFloating);
        }
        if (shown(a, R.id.relDropDown)) {
            return selection.length() == 0 ? tap(a, R.id.relDropDown) : tap(a, R.id.btnContinueFloating);
        }
        if (shown(a, R.id.mRlTags)) {
            return tap(a, shown(a, R.id.tagsLayout) && ((ViewGroup) a.findViewById(R.id.tagsLayout)).getChildCount() > 0
                    ? R.id.btnContinueFloating : R.id.mBtnAdd);
        }
        return false;
    }

    /** A choice dialog: the user takes the first item, or the positive button. */
    private boolean chooseFirst(Dialog dialog) {
        ListView list = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView()
                : dialog instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) dialog).getListView() : null;
        Button ok = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE) : null;
        if (list != null && list.getCount() > 0) {
            System.out.println("    user picks \"" + list.getItemAtPosition(0) + "\" in a dialog");
            list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        } else if (ok != null && ok.isShown()) {
            TextView message = dialog.findViewById(android.R.id.message);
            System.out.println("    user taps \"" + ok.getText() + "\" in a dialog" + (message != null ? ": " + message.getText() : ""));
            ok.performClick();
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        return true;
    }

    private boolean shown(Activity a, int id) {
        View view = a.findViewById(id);
        return view != null && view.isShown();
    }

    private boolean tap(Activity a, int id) {
        View view = a.findViewById(id);
        if (view == null || !view.isShown() || !view.isEnabled()) {
            return false;
        }
        System.out.println("    user taps " + a.getResources().getResourceEntryName(id));
        (view instanceof SignInButton ? ((ViewGroup) view).getChildAt(0) : view).performClick();
        userSteps++;
        return true;
    }

    private boolean type(Activity a, int id, String text) {
        EditText field = a.findViewById(id);
        if (field == null || !field.isShown()) {
            return false;
        }
        System.out.println("    user types \"" + text + "\" into " + a.getResources().getResourceEntryName(id));
        field.setText("");
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
        return true;
    }

    private boolean pickFirst(Activity a, int listId) {
        AdapterView<?> list = a.findViewById(listId);
        if (list == null || list.getAdapter() == null || list.getAdapter().getCount() == 0) {
            return false;
        }
        View row = list.getAdapter().getView(0, null, (ViewGroup) list);
        List<String> texts = new ArrayList<>();
        collect(row, texts);
        System.out.println("    user picks \"" + String.join(" ", texts) + "\" in " + a.getResources().getResourceEntryName(listId));
        list.performItemClick(row, 0, list.getAdapter().getItemId(0));
        userSteps++;
        return true;
    }

    private static void print(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("    screen " + activity.getClass().getName());
        System.out.println("    text   " + String.join(" | ", texts));
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.length() > 0 ? text.getText() : text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (shown.toString().trim().length() > 0) {
                texts.add(shown.toString().trim().replace('\n', ' '));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
