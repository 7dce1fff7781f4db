package com.ads.bridge;

import android.app.Activity;
import android.content.Context;

import com.app.client.core.data.common.codes.CodeMap;
import com.ads.sdk.core.util.codec.StringDecoder;

public class SplashAds {

    public static void preloadAd(Context activity, String adId, AdExposeListener listener) {
        if (!ReflectInvoker.isEnabled()) {
            if (listener != null) {
                listener.onLoadError(104);
            }
            return;
        }
        Object adListener = ReflectInvoker.createProxy(listener, StringDecoder.decode("", ""), CodeMap.sixthSet);
        ReflectInvoker.invokeVoid(StringDecoder.decode("", ""), StringDecoder.decode("", ""), new Object[]{activity, adId, adListener});
    }

    public static boolean isAdAvailable(Context activity, String adId) {
        return ReflectInvoker.invokeWithDefault(StringDecoder.decode("", ""), StringDecoder.decode("", ""), Boolean.FALSE, new Object[]{activity, adId}).booleanValue();
    }

    public static boolean canShowAd(Activity activity, String adId) {
        return ReflectInvoker.invokeWithDefault(StringDecoder.decode("", ""), StringDecoder.decode("", ""), Boolean.FALSE, new Object[]{activity, adId}).booleanValue();
    }

    public static void setStyle(Context activity, int style) {
        ReflectInvoker.invokeVoid(StringDecoder.decode("", ""), StringDecoder.decode("", ""), new Object[]{activity, style});
    }

    public static void setTheme(Context activity, int theme) {
        ReflectInvoker.invokeVoid(StringDecoder.decode("", ""), StringDecoder.decode("", ""), new Object[]{activity, theme});
    }

    public static void setMode(Context activity, int mode) {
        ReflectInvoker.invokeVoid(StringDecoder.decode("", ""), StringDecoder.decode("", ""), new Object[]{activity, mode});
    }

    public static boolean showAdWithCallback(Activity activity, String adId, AdExposeListener listener) {
        if (!ReflectInvoker.isEnabled()) {
            if (listener != null) {
                listener.onShowError(104);
            }
            return false;
        }
        Object adListener = ReflectInvoker.createProxy(listener, StringDecoder.decode("", ""), CodeMap.sixthSet);
        return ReflectInvoker.invokeWithDefault(StringDecoder.decode("", ""), StringDecoder.decode("", ""), Boolean.FALSE, new Object[]{activity, adId, adListener}).booleanValue();
    }
}
