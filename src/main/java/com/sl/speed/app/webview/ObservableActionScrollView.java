/*
 * A ScrollView that forwards every scroll offset change to an optional listener and raises a
 * bottom-reached event during touch drags. The bottom event is latched by isLoad. Once it fires,
 * onBottom is not called again until onLoadCommit clears the latch.
 */
package com.sl.speed.app.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ObservableActionScrollView extends ScrollView {
    public interface ScrollViewOnBottom {
        void onBottom();
    }

    public interface ScrollViewOnAction {
        void onDown();

        void onUp();
    }

    public interface OnScrollChangedListener {
        public void onScrollChanged(ScrollView _this, int x, int y, int old_x, int old_y);
    }

    private OnScrollChangedListener mOnScrollChangedListener;

    private ScrollViewOnBottom scrollViewOnBottom = null;
    private ScrollViewOnAction scrollViewOnAction = null;
    private boolean isAction = false;

    private static final int SCROLLLIMIT = 10;
    private boolean isLoad = false;

    public ObservableActionScrollView(Context context) {
        super(context);
    }

    public ObservableActionScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableActionScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setScrollViewOnBottom(ScrollViewOnBottom scrollViewOnBottom) {
        this.scrollViewOnBottom = scrollViewOnBottom;
    }

    public void setScrollViewOnAction(ScrollViewOnAction scrollViewOnAction) {
        this.scrollViewOnAction = scrollViewOnAction;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            isAction = true;
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int scrolly = getScrollY();//滚动的高度
            int height = getHeight();//控件的高度
            // Requires a child at index 0. ScrollView hosts a single child, whose measured height
            // is the full content height.
            int scrollViewMeasuredHeight = getChildAt(0).getMeasuredHeight();
            if (!isLoad) {
                // Needs an exact match. With a view height of 800 and content of 2000, it fires
                // only while a drag sits at scrollY 1200.
                if ((scrolly + height) == scrollViewMeasuredHeight) {
                    if (scrollViewOnBottom != null) {
                        // The latch is set only when a listener exists and before onBottom runs,
                        // so repeated drag events at the bottom do not fire again.
                        isLoad = true;
                        scrollViewOnBottom.onBottom();
                    }
                }
            }
        }
        // Every event still reaches ScrollView, so normal scrolling and flinging keep working.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    /**
     * Re-arms the bottom event, typically after new content has been loaded.
     */
    public void onLoadCommit() {
        isLoad = false;
    }

    public void setOnScrollChangeListener(
            OnScrollChangedListener onScrollChangedListener) {
        mOnScrollChangedListener = onScrollChangedListener;
    }
}
