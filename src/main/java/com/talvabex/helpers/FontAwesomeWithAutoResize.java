package com.talvabex.helpers;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

/**
 * Icon text view whose text size shrinks to fit its bounds.
 */
public class FontAwesomeWithAutoResize extends AppCompatTextView {

    public FontAwesomeWithAutoResize(Context context) {
        super(context);
        init();
    }

    public FontAwesomeWithAutoResize(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
    }
}
