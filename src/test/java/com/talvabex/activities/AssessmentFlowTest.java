package com.talvabex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talvabex.R;
import com.talvabex.ServerSeed;
import com.talvabex.TestUtil;
import com.talvabex.config.AppUtils;
import com.talvabex.database.QuestionApplyDatabase;
import com.talvabex.server.LocalServer;
import com.talvabex.services.ServiceClassSendDataInBackgroundForStats;
import com.talvabex.util.AppPreferences;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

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
public class AssessmentFlowTest {
    private static int users;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    @Before
    public void signUp() throws Exception {
        String[] user = ServerSeed.userWithAnswers("Meena", "+91980000070" + users++);
        AppPreferences.setUid(app, user[0]);
        AppPreferences.setRegistrationSession(app, user[1]);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen of the given type that the activity started (others it started on the way are passed over). */
    static Intent started(Activity activity, Class<?> type) {
        Intent[] found = new Intent[1];
        TestUtil.await(() -> {
            for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
                if (i.getComponent().getClassName().equals(type.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    static LinearLayout options(Activity screen) {
        LinearLayout all = screen.findViewById(R.id.llAll);
        TestUtil.await(() -> all.getChildCount() > 0);
        return (LinearLayout) all.getChildAt(0);
    }

    /** The radio of the shown question that the server marked right (or a wrong one). */
    static RadioButton option(Activity screen, boolean right) {
        LinearLayout options = options(screen);
        for (int i = 0; i < options.getChildCount(); i++) {
            RadioButton radio = (RadioButton) ((LinearLayout) options.getChildAt(i)).getChildAt(0);
            if (((JSONObject) radio.getTag()).optBoolean("isAnswer") == right) return radio;
        }
        throw new AssertionError("no such option");
    }

    /** Answers a timed question once its option pages have loaded and a few seconds have passed (quicker answers are refused as guesses). */
    static void answerTimed(Activity screen, boolean right) {
        LinearLayout options = options(screen);
        WebView lastPage = (WebView) ((LinearLayout) options.getChildAt(options.getChildCount() - 1)).getChildAt(1);
        shadowOf(lastPage).getWebViewClient().onPageFinished(lastPage, "about:blank");
        TestUtil.await(() -> options.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        option(screen, right).performClick();
        screen.findViewById(R.id.btnSubmitFloating).performClick();
    }

    /** Types an answer once the input is shown and a few seconds have passed. */
    static void answerTyped(Activity screen, String answer) {
        LinearLayout input = options(screen);
        TestUtil.await(() -> input.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ((EditText) input.getChildAt(0)).setText(answer);
        screen.findViewById(R.id.btnSubmitFloating).performClick();
    }

    static String question(Activity screen) {
        TestUtil.await(() -> shadowOf((WebView) screen.findViewById(R.id.txtQuestion)).getLastLoadDataWithBaseURL() != null);
        return shadowOf((WebView) screen.findViewById(R.id.txtQuestion)).getLastLoadDataWithBaseURL().data;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void skillTestFromItsInstructionsToTheScoreOfItsAnswers() throws Exception {
        CampaignMessageScreenAfterAndBeforeTest campaign = open(CampaignMessageScreenAfterAndBeforeTest.class,
                new Intent(app, CampaignMessageScreenAfterAndBeforeTest.class).putExtra("intent_campaign_id", 801));
        Button start = campaign.findViewById(R.id.buttonAction);
        TestUtil.await(() -> start.getText().toString().equals("START"));
        TestInstructionScreen instructions = open(TestInstructionScreen.class, new Intent(app, TestInstructionScreen.class)
                .putExtra("intent_test_id", 703).putExtra("intent_campaign_id", 801));
        assertEquals("The skill test is not timed.", text(instructions, R.id.mTxtInstruction));
        instructions.findViewById(R.id.mContinue).performClick();

        QuestionAnswerTest test = open(QuestionAnswerTest.class, started(instructions, QuestionAnswerTest.class));
        answerTyped(test, "super");
        for (boolean right : new boolean[]{true, false, true}) {
            option(test, right).performClick();
            test.findViewById(R.id.btnSubmitFloating).performClick();
        }

        ResultScreenBundle result = open(ResultScreenBundle.class, started(test, ResultScreenBundle.class));
        String url = shadowOf((WebView) result.findViewById(R.id.mWvResult)).getLastLoadedUrl();
        String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("You answered 3 of 4 questions correctly"));
    }

    @Test
    public void customTestBetweenItsStartAndEndMessages() throws Exception {
        MessageScreenAfterAndBeforeTest before = open(MessageScreenAfterAndBeforeTest.class, new Intent(app, MessageScreenAfterAndBeforeTest.class)
                .putExtra("intent_test_id", 701).putExtra("intent_previous_screen_gave_data_for_messages", false)
                .putExtra("intent_is_start_screen", true));
        Button start = before.findViewById(R.id.buttonAction);
        TestUtil.await(() -> start.getText().toString().equals("START"));
        assertEquals("This test has 5 questions on Java. Once started it cannot be paused.", text(before, R.id.txtMessage));
        start.performClick();

        AdaptiveNormalQuestionTestAnswer test = open(AdaptiveNormalQuestionTestAnswer.class, started(before, AdaptiveNormalQuestionTestAnswer.class));
        answerTyped(test, "super");
        assertTrue(question(test), question(test).contains("Which keyword creates a subclass in Java?"));
        for (int i = 1; i < 5; i++) {
            answerTimed(test, i % 2 == 0);
        }

        MessageScreenAfterAndBeforeTest after = open(MessageScreenAfterAndBeforeTest.class, started(test, MessageScreenAfterAndBeforeTest.class));
        assertEquals("Thank you, you will receive a call if shortlisted.", text(after, R.id.txtMessage));
        Button done = after.findViewById(R.id.buttonAction);
        assertEquals("DONE", done.getText().toString());
        done.performClick();
        assertTrue(after.isFinishing());

        // the answers not yet sent go with the background service the test started at its end
        TestUtil.runService(ServiceClassSendDataInBackgroundForStats.class);
        QuestionApplyDatabase stored = new QuestionApplyDatabase(app);
        TestUtil.await(() -> stored.getFirstUnsolvedTestId() == AppUtils.nullErrorCode);
        String page = new String(new URL("http://127.0.0.1:18080/test_result/" + AppPreferences.getUid(app) + "/701")
                .openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page, page.contains(" of 5 questions"));
    }

    @Test
    public void personalityQuizEndsOnTheTraitMostAnswersShare() {
        QuestionAnswerPersonality quiz = open(QuestionAnswerPersonality.class, new Intent(app, QuestionAnswerPersonality.class)
                .putExtra("intent_quiz_id", "6101,6102,6103,6104").putExtra("intent_quiz_bundle_id", "61"));
        // options are listed people, numbers, hands, tech; the first question's last option is LaTeX: the options show once its page loaded
        WebView latex = (WebView) ((LinearLayout) options(quiz).getChildAt(3)).getChildAt(1);
        shadowOf(latex).getWebViewClient().onPageFinished(latex, "about:blank");
        TestUtil.await(() -> options(quiz).getVisibility() == View.VISIBLE);
        // three answers say numbers, one says hands
        for (int pick : new int[]{1, 2, 1, 1}) {
            ((LinearLayout) options(quiz).getChildAt(pick)).getChildAt(0).performClick();
            quiz.findViewById(R.id.btnSubmitFloating).performClick();
        }
        ResultScreen result = open(ResultScreen.class, started(quiz, ResultScreen.class));
        assertEquals("You like numbers: accounts, billing and data jobs suit you.", text(result, R.id.mTxtAnswer));
    }
}
