/*
 * Runs on the AdaptiveQuestionAnswers UI thread and hands its task's layout to
 * showQuestionContent.
 */
package com.talvabex.activities;

class ShowLayoutOnUiThreadQuestionsAlt implements Runnable {
    final ShowLayoutTaskQuestionsAlt task;

    ShowLayoutOnUiThreadQuestionsAlt(ShowLayoutTaskQuestionsAlt task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.answers.showQuestionContent(task.layout);
    }
}
