/*
 * First of two tutorial screens, locked to portrait, with its search text drawn in the
 * Roboto-Light asset font. Any touch on the main layout, or a tap on the cross button, starts
 * SearchTutorialSecond and finishes this activity. Because this screen finishes, back from the
 * second screen skips it.
 */
package com.talvabex.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvabex.R;

public class SearchTutorialFirst extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_tutorial_first);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Button crossButton = (Button) findViewById(R.id.cross1);
        TextView searchTextView = (TextView) findViewById(R.id.searchText);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.llMain);
        // The font file must exist in assets, because createFromAsset fails when it cannot find
        // the file.
        Typeface font = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
        searchTextView.setTypeface(font);
        // The listener runs on the first touch event of a gesture, not on a completed tap.
        // Returning false leaves that event unconsumed.
        mainLayout.setOnTouchListener((view, event) -> {
            startActivity(new Intent(SearchTutorialFirst.this, SearchTutorialSecond.class));
            finish();
            return false;
        });
        crossButton.setOnClickListener(v -> {
            startActivity(new Intent(SearchTutorialFirst.this, SearchTutorialSecond.class));
            finish();
        });
    }
}
