/*
 * Runs on the activity's UI thread and passes the task's layout to showQuestionContent.
 */
package com.talvabex.activities;

class ShowLayoutOnUiThread implements Runnable {
    final ShowLayoutTask task;

    ShowLayoutOnUiThread(ShowLayoutTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.answer.showQuestionContent(task.layout);
    }
}
