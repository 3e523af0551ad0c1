package com.talvabex.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class ScrollInterfacedListView extends ListView {
    private OnDetectScrollListener onDetectScrollListener;
    private int lastFirstItem;
    private int lastFirstTop;

    public interface OnDetectScrollListener {
        void onUpScrolling();

        void onDownScrolling();
    }

    public ScrollInterfacedListView(Context context) {
        super(context);
        init();
    }

    public ScrollInterfacedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollInterfacedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setOnDetectScrollListener(OnDetectScrollListener listener) {
        this.onDetectScrollListener = listener;
    }

    private void init() {
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (onDetectScrollListener == null || view.getChildCount() == 0) {
                    return;
                }
                View first = view.getChildAt(0);
                int top = first.getTop();
                if (firstVisibleItem == lastFirstItem) {
                    if (top > lastFirstTop) {
                        onDetectScrollListener.onUpScrolling();
                    } else if (top < lastFirstTop) {
                        onDetectScrollListener.onDownScrolling();
                    }
                } else if (firstVisibleItem < lastFirstItem) {
                    onDetectScrollListener.onUpScrolling();
                } else {
                    onDetectScrollListener.onDownScrolling();
                }
                lastFirstItem = firstVisibleItem;
                lastFirstTop = top;
            }
        });
    }
}
