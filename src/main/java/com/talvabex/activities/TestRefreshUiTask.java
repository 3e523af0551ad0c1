package com.talvabex.activities;

class TestRefreshUiTask implements Runnable {

    final TestRefreshTask task;

    TestRefreshUiTask(TestRefreshTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        QuestionAnswerTest.access$1400(task.test, task.layout);
    }
}
