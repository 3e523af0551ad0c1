/*
 * Runs on the UI thread and passes the owning task's activity and layout to
 * QuestionAnswerPersonality.access$600.
 */
package com.talvabex.activities;

class PersonalityRefreshUiTask implements Runnable {

	final PersonalityRefreshTask task;

	PersonalityRefreshUiTask(PersonalityRefreshTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		QuestionAnswerPersonality.access$600(task.personality, task.layout);
	}
}
