/*
 * Runs on the activity's UI thread and passes its task's layout to showQuestionContent.
 */
package com.talvabex.activities;

class ShowLayoutOnUiThreadAlt implements Runnable {
    final ShowLayoutTaskAlt task;

    ShowLayoutOnUiThreadAlt(ShowLayoutTaskAlt task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.answer.showQuestionContent(task.layout);
    }
}
