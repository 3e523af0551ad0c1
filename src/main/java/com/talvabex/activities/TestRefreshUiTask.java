/*
 * Runs on the UI thread and calls revealLayout on the test activity, passing the layout held by
 * the owning TestRefreshTask.
 */
package com.talvabex.activities;

class TestRefreshUiTask implements Runnable {

    final TestRefreshTask task;

    TestRefreshUiTask(TestRefreshTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.test.revealLayout(task.layout);
    }
}
