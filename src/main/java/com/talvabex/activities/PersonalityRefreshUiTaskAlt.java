/*
 * The UI-thread half of PersonalityRefreshTaskAlt; it passes that task's activity and layout to
 * QuestionAnswerPersonality.access$600.
 */
package com.talvabex.activities;

class PersonalityRefreshUiTaskAlt implements Runnable {

	final PersonalityRefreshTaskAlt task;

	PersonalityRefreshUiTaskAlt(PersonalityRefreshTaskAlt task) {
		this.task = task;
	}

	@Override
	public void run() {
		QuestionAnswerPersonality.access$600(task.personality, task.layout);
	}
}
