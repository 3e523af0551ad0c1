/*
 * Same UI-thread hop as TestRefreshTask, but it posts a TestRefreshUiTaskAlt. Any exception thrown
 * while posting is printed and ignored.
 */
package com.talvabex.activities;

import android.widget.LinearLayout;

class TestRefreshTaskAlt implements Runnable {
	final QuestionAnswerTest test;
	final LinearLayout layout;

	TestRefreshTaskAlt(QuestionAnswerTest cityList,
					   LinearLayout layout) {
		this.test = cityList;
		this.layout = layout;
	}

	@Override
	public void run() {
		try {
			test.runOnUiThread(new TestRefreshUiTaskAlt(
					this));
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
	}
}
