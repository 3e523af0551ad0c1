package com.talvabex.customviews;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short messages to the user, as a toast.
 */
public class MessageBanner {
    private Context context;

    public MessageBanner(Context context) {
        this.context = context;
    }

    public void show(String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
