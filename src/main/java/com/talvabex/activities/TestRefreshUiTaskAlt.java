/*
 * The UI-thread half of TestRefreshTaskAlt; it passes that task's activity and layout to
 * QuestionAnswerTest.access$1400.
 */
package com.talvabex.activities;

class TestRefreshUiTaskAlt implements Runnable {

	final TestRefreshTaskAlt task;

	TestRefreshUiTaskAlt(TestRefreshTaskAlt task) {
		this.task = task;
	}

	@Override
	public void run() {
		QuestionAnswerTest.access$1400(task.test, task.layout);
	}
}
