package com.talvabex.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class DeepScrollView extends ScrollView {

    public DeepScrollView(Context context) {
        super(context);
    }

    public DeepScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
