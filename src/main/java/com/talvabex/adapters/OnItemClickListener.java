/*
 * Callback that reports which item position was tapped; used by the home card and banner adapters.
 */
package com.talvabex.adapters;

public interface OnItemClickListener {
    void onItemClick(int position);
}
