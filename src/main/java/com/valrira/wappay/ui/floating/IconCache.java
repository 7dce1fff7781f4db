/*
 * Holds the three icon image names and the package-private bitmap map that ButtonDrawables.getIcon
 * fills and reads under its lock. The private constructor prevents instances.
 */
package com.valrira.wappay.ui.floating;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * 支付面板图标：键为与本类同包的图片资源名，解码后的图片按键缓存
 */
public final class IconCache {

    public static final String closeKey = "close.png";

    public static final String alipayKey = "alipay.png";

    public static final String wechatKey = "wechat.png";

    static final HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

    private IconCache() {
    }
}
