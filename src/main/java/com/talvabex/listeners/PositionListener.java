/*
 * Callback that receives the index of a selected position.
 */
package com.talvabex.listeners;

public interface PositionListener {
    void onPositionSelected(int position);
}
