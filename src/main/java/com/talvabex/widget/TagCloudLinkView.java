package com.talvabex.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.internal.FlowLayout;
import com.talvabex.data.FormState;

import java.util.ArrayList;
import java.util.List;

public class TagCloudLinkView extends FlowLayout {
    private final List<FormState> tags = new ArrayList<>();
    private OnTagDeleteListener deleteListener;
    private OnTagSelectListener selectListener;

    public interface OnTagDeleteListener {
        void onTagDeleted(FormState tag, int position);
    }

    public interface OnTagSelectListener {
        void onTagSelected(FormState tag, int position);
    }

    public TagCloudLinkView(Context context) {
        super(context);
    }

    public TagCloudLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addTag(FormState tag) {
        tags.add(tag);
    }

    public List<FormState> getTags() {
        return tags;
    }

    public void setTags(List<FormState> list) {
        tags.clear();
        tags.addAll(list);
    }

    public void setOnTagDeleteListener(OnTagDeleteListener listener) {
        this.deleteListener = listener;
    }

    public void setOnTagSelectListener(OnTagSelectListener listener) {
        this.selectListener = listener;
    }

    public void refreshTags() {
        drawTags();
    }

    public void drawTags() {
        removeAllViews();
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < tags.size(); i++) {
            final FormState tag = tags.get(i);
            final int position = i;
            LinearLayout tagLayout = new LinearLayout(getContext());
            tagLayout.setOrientation(LinearLayout.HORIZONTAL);
            tagLayout.setPadding(padding, padding / 2, padding, padding / 2);
            tagLayout.setBackgroundColor(parseColor(tag.getHint(), "#009688"));
            int textColor = parseColor(tag.getValue(), "#FFFFFF");

            TextView nameView = new TextView(getContext());
            nameView.setText(tag.getName());
            nameView.setTextColor(textColor);
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectListener != null) {
                        selectListener.onTagSelected(tag, position);
                    }
                }
            });
            tagLayout.addView(nameView);

            if (tag.isEnabled() && deleteListener != null) {
                TextView deleteView = new TextView(getContext());
                deleteView.setText("  \u00D7");
                deleteView.setTextColor(textColor);
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tags.remove(tag);
                        drawTags();
                        deleteListener.onTagDeleted(tag, position);
                    }
                });
                tagLayout.addView(deleteView);
            }

            MarginLayoutParams params = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, padding / 2, padding / 2);
            addView(tagLayout, params);
        }
    }

    private static int parseColor(String value, String fallback) {
        try {
            return Color.parseColor(TextUtils.isEmpty(value) ? fallback : value);
        } catch (IllegalArgumentException e) {
            return Color.parseColor(fallback);
        }
    }
}
