/*
 * Runnable, likely run off the main thread, that posts a PersonalityRefreshUiTask carrying this
 * activity and layout to the activity's UI thread. Any exception thrown while posting is printed
 * and dropped.
 */
package com.talvabex.activities;

import android.widget.LinearLayout;

class PersonalityRefreshTask implements Runnable {
	final QuestionAnswerPersonality personality;
	final LinearLayout layout;

	PersonalityRefreshTask(QuestionAnswerPersonality cityList,
						   LinearLayout layout) {
		this.personality = cityList;
		this.layout = layout;
	}

	@Override
	public void run() {
		try {
			personality.runOnUiThread(new PersonalityRefreshUiTask(
					this));
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
	}
}
