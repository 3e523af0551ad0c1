package com.talvabex.customviews.supertooltips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Layout that shows a ToolTip above a view inside it; a tap on the tooltip hides it.
 */
public class ToolTipRelativeLayout extends RelativeLayout {

    public ToolTipRelativeLayout(Context context) {
        super(context);
    }

    public ToolTipRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showToolTipForView(ToolTip toolTip, View view) {
        final TextView toolTipView = new TextView(getContext());
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        toolTipView.setPadding(padding, padding, padding, padding);
        toolTipView.setText(toolTip.getText());
        toolTipView.setTextColor(toolTip.getTextColor());
        toolTipView.setBackgroundColor(toolTip.getColor());
        if (toolTip.hasShadow()) {
            toolTipView.setElevation(padding / 2f);
        }
        toolTipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeView(toolTipView);
            }
        });
        int[] layoutLocation = new int[2];
        int[] viewLocation = new int[2];
        getLocationOnScreen(layoutLocation);
        view.getLocationOnScreen(viewLocation);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = viewLocation[0] - layoutLocation[0];
        addView(toolTipView, params);
        toolTipView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        params.topMargin = Math.max(0, viewLocation[1] - layoutLocation[1] - toolTipView.getMeasuredHeight());
        toolTipView.setLayoutParams(params);
    }
}
