/*
 * Keeps a single process-wide floating view attached to an activity's decor view, centered, with
 * at most one attached at a time. show does nothing while a view is attached, so hide must run
 * before the view can be placed on another activity.
 */
package com.valrira.wappay.ui.floating;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public final class FloatWindow {

    private FrameLayout decorView;

    private FloatView floatView;

    private static final class InstanceHolder {
        private static FloatWindow INSTANCE = new FloatWindow();
    }

    private FloatWindow() {
    }

    public static FloatWindow getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void show(Activity activity) {
        if (floatView != null && decorView != null) return;
        floatView = new FloatView(activity);
        int size = dpToPx(activity, 45);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        decorView = (FrameLayout) activity.getWindow().getDecorView();
        // Centering uses the decor's current size: if it has not been laid out yet, width and
        // height are 0 and both margins come out negative.
        params.leftMargin = (decorView.getWidth() - size) / 2;
        params.topMargin = (decorView.getHeight() - size) / 2;
        decorView.addView(floatView, params);
    }

    public void hide() {
        if (decorView != null && floatView != null) {
            floatView.setVisibility(View.GONE);
            decorView.removeView(floatView);
            // Both are dropped, so no finished activity is kept, and show() can attach again.
            floatView = null;
            decorView = null;
        }
    }

    public static int dpToPx(Context context, double dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 45 dp at density 2.75 gives 123.75 + 0.5,
        // which becomes 124.
        return (int) (dp * density + 0.5);
    }
}
