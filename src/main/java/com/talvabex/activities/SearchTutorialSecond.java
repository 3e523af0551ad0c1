/*
 * Second tutorial screen, drawing its search text in the Roboto-Light asset font. It finishes on
 * any touch of the main layout or a tap on the cross button. Because SearchTutorialFirst finished
 * itself when it opened this screen, closing here returns to whatever activity launched the
 * tutorial.
 */
package com.talvabex.activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvabex.R;

public class SearchTutorialSecond extends Activity {

    TextView searchTextView;
    Button crossButton;
    LinearLayout mainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_tutorial_second);

        crossButton = (Button) findViewById(R.id.cross1);
        searchTextView = (TextView) findViewById(R.id.searchText);
        mainLayout = (LinearLayout) findViewById(R.id.llMain);

        Typeface font = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
        searchTextView.setTypeface(font);

        // Like the first screen, this reacts to the first touch event rather than a completed tap,
        // and returning false leaves the event unconsumed.
        mainLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                finish();
                return false;
            }
        });

        crossButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                finish();
            }
        });
    }
}
