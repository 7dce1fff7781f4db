/*
 * An indeterminate ProgressBar, so it animates continuously with no progress value to set.
 */
package com.valrira.wappay.ui.floating;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * 加载中的转圈提示，由 FloatWindow 以 45dp 居中显示
 */
public final class FloatView extends ProgressBar {

    public FloatView(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
