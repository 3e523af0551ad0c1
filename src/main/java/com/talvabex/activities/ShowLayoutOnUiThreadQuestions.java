/*
 * Runs on the AdaptiveQuestionAnswers UI thread and passes its task's layout to
 * showQuestionContent.
 */
package com.talvabex.activities;

class ShowLayoutOnUiThreadQuestions implements Runnable {
    final ShowLayoutTaskQuestions task;

    ShowLayoutOnUiThreadQuestions(ShowLayoutTaskQuestions task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.answers.showQuestionContent(task.layout);
    }
}
