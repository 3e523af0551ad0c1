/*
 * Same hop as PersonalityRefreshTask, but it posts a PersonalityRefreshUiTaskAlt. Any exception
 * thrown while posting is printed and ignored.
 */
package com.talvabex.activities;

import android.widget.LinearLayout;

class PersonalityRefreshTaskAlt implements Runnable {
	final QuestionAnswerPersonality personality;
	final LinearLayout layout;

	PersonalityRefreshTaskAlt(QuestionAnswerPersonality cityList,
							  LinearLayout layout) {
		this.personality = cityList;
		this.layout = layout;
	}

	@Override
	public void run() {
		try {
			personality.runOnUiThread(new PersonalityRefreshUiTaskAlt(
					this));
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
	}
}
