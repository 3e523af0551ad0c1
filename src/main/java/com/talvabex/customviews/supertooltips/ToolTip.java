package com.talvabex.customviews.supertooltips;

import android.graphics.Color;

/**
 * What a tooltip shows: its text, colours and whether it casts a shadow.
 */
public class ToolTip {
    private CharSequence text;
    private int color = Color.WHITE;
    private int textColor = Color.BLACK;
    private boolean shadow;

    public ToolTip withText(CharSequence text) {
        this.text = text;
        return this;
    }

    public ToolTip withColor(int color) {
        this.color = color;
        return this;
    }

    public ToolTip withTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public ToolTip withShadow() {
        this.shadow = true;
        return this;
    }

    public CharSequence getText() {
        return text;
    }

    public int getColor() {
        return color;
    }

    public int getTextColor() {
        return textColor;
    }

    public boolean hasShadow() {
        return shadow;
    }
}
