/*
 * Shows the swipe tutorial layout and closes it when the user touches the main layout or taps the
 * cross button.
 */
package com.talvabex.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talvabex.R;

public class SwipeTutorial extends Activity {
	Button		crossButton;
	LinearLayout mainLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.swipe_tutorial);
		crossButton = (Button) findViewById(R.id.cross1);
		mainLayout = (LinearLayout) findViewById(R.id.llMain);
		mainLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				finish();
				// Returning false leaves the touch unconsumed; the screen is already finishing.
				return false;
			}
		});
		crossButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});

	}
}
