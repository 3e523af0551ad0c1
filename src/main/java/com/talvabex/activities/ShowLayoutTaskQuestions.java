/*
 * Posts a ShowLayoutOnUiThreadQuestions to the AdaptiveQuestionAnswers UI thread, so
 * showQuestionContent later gets the stored layout; any exception from posting is printed and
 * swallowed.
 */
package com.talvabex.activities;

import android.widget.LinearLayout;

class ShowLayoutTaskQuestions implements Runnable {
    final AdaptiveQuestionAnswers answers;
    final LinearLayout layout;

    ShowLayoutTaskQuestions(AdaptiveQuestionAnswers answers, LinearLayout layout) {
        this.answers = answers;
        this.layout = layout;
    }

    @Override
    public void run() {
        try {
            answers.runOnUiThread(new ShowLayoutOnUiThreadQuestions(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
