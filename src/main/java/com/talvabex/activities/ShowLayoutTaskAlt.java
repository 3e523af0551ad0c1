/*
 * Posts a ShowLayoutOnUiThreadAlt to the activity's UI thread, so showQuestionContent later gets
 * the stored layout; any exception from posting is printed and swallowed.
 */
package com.talvabex.activities;

import android.widget.LinearLayout;

class ShowLayoutTaskAlt implements Runnable {
    final AdaptiveNormalQuestionTestAnswer answer;
    final LinearLayout layout;

    ShowLayoutTaskAlt(AdaptiveNormalQuestionTestAnswer answer, LinearLayout layout) {
        this.answer = answer;
        this.layout = layout;
    }

    @Override
    public void run() {
        try {
            answer.runOnUiThread(new ShowLayoutOnUiThreadAlt(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
