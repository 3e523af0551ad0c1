/*
 * Callback that receives the clicked view and its position index.
 */
package com.talvabex.listeners;

import android.view.View;

public interface ViewClickListener {
    void onItemClick(View view, int position);
}
