/*
 * Robolectric tests for two app helpers. The toast helper cancels the toasts it showed before when
 * it shows a new one, keeping only the one showing in its list. The observable scroll view calls
 * its bottom listener once at the bottom until onLoadCommit rearms it. Each test uses a bare
 * Activity as the Context and drives the class directly.
 */
package com.sl.speed.app.util;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.sl.speed.app.Fixtures;
import com.sl.speed.app.webview.ObservableActionScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void toastUtilCancelsTheToastsItShowedBefore() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        MyToastUtil.getInstance().showToastOnTop(activity, "一");
        Toast first = ShadowToast.getLatestToast();
        // Showing a second toast, here at the bottom, is what cancels the first.
        MyToastUtil.getInstance().showToastOnButtom(activity, "二");
        assertEquals("二", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(first).isCancelled());
        assertFalse(shadowOf(ShadowToast.getLatestToast()).isCancelled());
        // the toasts cancelled are let go: only the one showing is kept
        assertEquals(1, ((java.util.List<?>) Fixtures.field(null, MyToastUtil.class, "toastList")).size());
    }

    @Test
    public void scrollViewReportsBottomOnceUntilLoadCommit() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ObservableActionScrollView scrollView = new ObservableActionScrollView(activity);
        View content = new View(activity);
        content.setMinimumHeight(1000);
        scrollView.addView(content);
        // The exact 300 by 400 size and the 1000-high child give a scroll range of 1000 - 400 =
        // 600, so 600 is the lowest position.
        scrollView.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        scrollView.layout(0, 0, 300, 400);
        final int[] bottoms = {0};
        scrollView.setScrollViewOnBottom(() -> bottoms[0]++);
        scrollView.scrollTo(0, 600);
        MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0);
        scrollView.onTouchEvent(move);
        // A second move at the same bottom position must not fire again: the count stays 1.
        scrollView.onTouchEvent(move);
        assertEquals(1, bottoms[0]);
        // onLoadCommit rearms the report, so a move at the unchanged position counts a second
        // time.
        scrollView.onLoadCommit();
        scrollView.onTouchEvent(move);
        assertEquals(2, bottoms[0]);
    }
}
