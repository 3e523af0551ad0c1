package com.talvabex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talvabex.model.PrefetchQuestion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuestionDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void questionsAndRatingOfACategoryAreKept() {
        QuestionDatabase db = new QuestionDatabase(context);
        db.saveQuestionData(7, "{\"question\":{\"id\":1}}", "", 2000.0, 1);
        assertEquals("{\"question\":{\"id\":1}}", db.getQuestionData(7, 1));
        assertEquals(Integer.valueOf(1), db.getLastQuestionAttemptedFrom(7));

        // a second save of the same category replaces the data of that kind only
        db.saveQuestionData(7, "", "[{\"question\":{\"id\":2}}]", 0.0, 0);
        assertEquals("[{\"question\":{\"id\":2}}]", db.getQuestionData(7, 0));
        assertEquals(2000.0, db.getUserRating(7), 0.0);

        db.addUserRating(7, -40);
        db.addTimeTaken(7, 12);
        db.addTimeTaken(7, 3);
        db.incrementTotalSolvedQuestions(7);
        assertEquals(1960.0, db.getUserRating(7), 0.0);
        assertEquals(15, db.getTimeTakenForLastQuestion(7));
        assertEquals(1, db.getTotalSolvedQuestions(7));
        db.resetTimeTaken(7);
        assertEquals(0, db.getTimeTakenForLastQuestion(7));
        assertNull(db.getLastQuestionAttemptedFrom(8));
    }

    @Test
    public void prefetchedQuestionIsHeldUntilDeleted() {
        QuestionDatabase db = new QuestionDatabase(context);
        assertFalse(db.hasPrefetchQuestion(3));
        db.insertPrefetchQuestion(3, "{\"status\":\"success\"}");
        assertTrue(db.hasPrefetchQuestion(3));
        assertFalse(db.hasPrefetchQuestion(4));

        PrefetchQuestion question = db.getPrefetchQuestion(3);
        assertEquals("{\"status\":\"success\"}", question.getQuestionData());
        db.deletePrefetchQuestion(question.getQuestionId());
        assertFalse(db.hasPrefetchQuestion(3));
    }
}
