package com.talvabex.activities;

import static com.talvabex.activities.AssessmentFlowTest.answerTimed;
import static com.talvabex.activities.AssessmentFlowTest.answerTyped;
import static com.talvabex.activities.AssessmentFlowTest.options;
import static com.talvabex.activities.AssessmentFlowTest.question;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talvabex.R;
import com.talvabex.ServerSeed;
import com.talvabex.TestUtil;
import com.talvabex.server.LocalServer;
import com.talvabex.util.AppPreferences;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The free English quiz (skill 2) at the starting rating 2000: the server's tree asks "opposite of generous" first,
 * then the harder spelling question after a right answer or the easier "rapid" question after a wrong one.
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptiveQuizTest {
    private static int users;
    private final Application app = RuntimeEnvironment.getApplication();
    private final Intent quiz = new Intent(app, AdaptiveQuestionAnswers.class).putExtra("intent_skill_category_id", 2);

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
        String[] user = ServerSeed.userWithAnswers("Kiran", "+91980000080" + users++);
        AppPreferences.setUid(app, user[0]);
        AppPreferences.setRegistrationSession(app, user[1]);
    }

    private static void next(AdaptiveQuestionAnswers screen) {
        View submit = screen.findViewById(R.id.btnSubmitFloating);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestUtil.await(submit::isEnabled);
        submit.performClick();
    }

    /** The aptitude quiz (skill 3): after a wrong first answer the typed question "2, 4, 8, 16, ?", then the easier "15% of 200". */
    private AdaptiveQuestionAnswers atTheTypedQuestion() {
        AdaptiveQuestionAnswers screen = Robolectric.buildActivity(AdaptiveQuestionAnswers.class,
                new Intent(quiz).putExtra("intent_skill_category_id", 3)).setup().get();
        answerTimed(screen, false);
        next(screen);
        assertTrue(question(screen), question(screen).contains("Find the next number: 2, 4, 8, 16, ?"));
        return screen;
    }

    @Test
    public void aWrongAnswerLeadsToTheEasierQuestion() {
        AdaptiveQuestionAnswers screen = Robolectric.buildActivity(AdaptiveQuestionAnswers.class, quiz).setup().get();
        options(screen);
        assertTrue(question(screen), question(screen).contains("Pick the opposite of 'generous'."));
        answerTimed(screen, false);
        next(screen);
        assertTrue(question(screen), question(screen).contains("Pick the word closest in meaning to 'rapid'."));
    }

    @Test
    public void aTypedAnswerMovesOnByOneQuestion() {
        AdaptiveQuestionAnswers screen = atTheTypedQuestion();
        answerTyped(screen, "32");
        assertTrue(question(screen), question(screen).contains("What is 15% of 200?"));
        assertTrue(screen.findViewById(R.id.btnSubmitFloating).isEnabled());
    }

    @Test
    public void aSkippedQuestionMovesOnByOneQuestion() {
        AdaptiveQuestionAnswers screen = atTheTypedQuestion();
        EditText input = (EditText) options(screen).getChildAt(0);
        input.setText("3");
        input.setText(""); // an emptied answer turns the button into "skip"
        screen.findViewById(R.id.btnSubmitFloating).performClick();
        assertTrue(question(screen), question(screen).contains("What is 15% of 200?"));
    }

    @Test
    public void theQuizResumesFromWhatQuestionDatabaseKept() {
        ActivityController<AdaptiveQuestionAnswers> first = Robolectric.buildActivity(AdaptiveQuestionAnswers.class, quiz).setup();
        answerTimed(first.get(), true);
        first.pause().stop().destroy();

        AdaptiveQuestionAnswers again = Robolectric.buildActivity(AdaptiveQuestionAnswers.class, quiz).setup().get();
        assertTrue(question(again), question(again).contains("Which word is spelt correctly?"));
        assertEquals("2010", ((TextView) again.findViewById(R.id.txtPoints)).getText().toString());
    }
}
