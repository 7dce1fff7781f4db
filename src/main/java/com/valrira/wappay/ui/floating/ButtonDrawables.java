/*
 * Builds the pay panel's drawables in code rather than from resources: rounded rectangles with a
 * 5dp corner and an optional 1dp border, a state list for buttons, and icons. Icons are decoded
 * from class-path images and kept in IconCache's shared map. getIcon returns a new BitmapDrawable
 * on each call but reuses the decoded Bitmap.
 */
package com.valrira.wappay.ui.floating;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.valrira.wappay.log.PayLogger;

import java.io.InputStream;

/**
 * 支付面板的背景、按钮背景与图标
 */
public final class ButtonDrawables {

    private static GradientDrawable rounded(Context context, int color, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(FloatWindow.dpToPx(context, 5));
        // A strokeColor of 0 means no border, so a fully transparent border cannot be asked for.
        if (strokeColor != 0) {
            drawable.setStroke(FloatWindow.dpToPx(context, 1), strokeColor);
        }
        return drawable;
    }

    public static Drawable createPanelBackground(Context context) {
        return rounded(context, Color.WHITE, 0);
    }

    /**
     * 常态白底灰边，按下深灰，禁用浅灰
     */
    public static Drawable createButtonBackground(Context context) {
        // StateListDrawable uses the first entry whose states match, so disabled must come first,
        // pressed second and the empty catch-all last; otherwise disabled or pressed buttons would
        // show the normal look.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{-android.R.attr.state_enabled},
                rounded(context, Color.parseColor("#EEEEEE"), Color.parseColor("#DDDDDD")));
        states.addState(new int[]{android.R.attr.state_pressed},
                rounded(context, Color.parseColor("#CCCCCC"), Color.parseColor("#999999")));
        // An empty state set matches every state.
        states.addState(new int[]{}, rounded(context, Color.WHITE, Color.parseColor("#BBBBBB")));
        return states;
    }

    /**
     * Synchronized because the cache map is a plain HashMap shared by all callers.
     */
    public static synchronized Drawable getIcon(Context context, String key) {
        Bitmap bitmap = IconCache.bitmaps.get(key);
        if (bitmap == null) {
            try {
                // A relative name resolves against IconCache's package. A missing image gives a
                // null stream, decodeStream returns null, and is.close() then throws, so the
                // method returns null without caching.
                InputStream is = IconCache.class.getResourceAsStream(key);
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
                // Cached only after the stream closes cleanly.
                IconCache.bitmaps.put(key, bitmap);
            } catch (Exception e) {
                PayLogger.logThrowable(e);
                return null;
            }
        }
        // Uses the context's resources so the bitmap is scaled for the screen density.
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
