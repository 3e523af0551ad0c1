package com.talvabex.helpers;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Icon text view.
 */
public class FontAwesome extends AppCompatTextView {

    public FontAwesome(Context context) {
        super(context);
    }
}
