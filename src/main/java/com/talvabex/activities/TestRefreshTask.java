/*
 * Runnable, likely run off the main thread, that posts a TestRefreshUiTask holding this
 * QuestionAnswerTest activity and layout to the activity's UI thread. Any exception thrown while
 * posting is printed and dropped.
 */
package com.talvabex.activities;

import android.widget.LinearLayout;

class TestRefreshTask implements Runnable {
    final QuestionAnswerTest test;
    final LinearLayout layout;

    TestRefreshTask(QuestionAnswerTest cityList,
            LinearLayout layout) {
        this.test = cityList;
        this.layout = layout;
    }

    @Override
    public void run() {
        try {
            test.runOnUiThread(new TestRefreshUiTask(
                    this));
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }
}
