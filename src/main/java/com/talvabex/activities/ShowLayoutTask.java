/*
 * Posts a ShowLayoutOnUiThread to the activity's UI thread, so showQuestionContent later gets the
 * stored layout; any exception from posting is printed and swallowed.
 */
package com.talvabex.activities;

import android.widget.LinearLayout;

class ShowLayoutTask implements Runnable {
    final AdaptiveNormalQuestionTestAnswer answer;
    final LinearLayout layout;

    ShowLayoutTask(AdaptiveNormalQuestionTestAnswer answer, LinearLayout layout) {
        this.answer = answer;
        this.layout = layout;
    }

    @Override
    public void run() {
        try {
            answer.runOnUiThread(new ShowLayoutOnUiThread(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
