package com.ads.bridge;

import android.app.Activity;
import android.content.Context;

import com.app.client.core.data.common.codes.CodeMap;
import com.ads.sdk.core.util.codec.StringDecoder;

public class InterstitialAds {

    public static void preloadAd(Context activity, String adId, AdLoadListener listener) {
        if (!ReflectInvoker.isEnabled()) {
            if (listener != null) {
                listener.onLoadError(104);
            }
            return;
        }
        Object adListener = ReflectInvoker.createProxy(listener, StringDecoder.decode("", ""), CodeMap.thirdSet);
        ReflectInvoker.invokeVoid(StringDecoder.decode("", ""), StringDecoder.decode("", ""), new Object[]{activity, adId, adListener});
    }

    public static boolean isAdAvailable(Context activity, String adId) {
        return ReflectInvoker.invokeWithDefault(StringDecoder.decode("", ""), StringDecoder.decode("", ""), Boolean.FALSE, new Object[]{activity, adId}).booleanValue();
    }

    public static boolean showAd(Activity activity, String adId, int delayClick) {
        return ReflectInvoker.invokeWithDefault(StringDecoder.decode("", ""), StringDecoder.decode("", ""), Boolean.FALSE, new Object[]{activity, adId, delayClick}).booleanValue();

    }

    public static boolean showAdWithCallback(Activity activity, String adId, int delayClick, AdLoadListener listener) {
        if (!ReflectInvoker.isEnabled()) {
            if (listener != null) {
                listener.onShowError(104);
            }
            return false;
        }
        Object adListener = ReflectInvoker.createProxy(listener, StringDecoder.decode("", ""), CodeMap.thirdSet);
        return ReflectInvoker.invokeWithDefault(StringDecoder.decode("", ""), StringDecoder.decode("", ""), Boolean.FALSE, new Object[]{activity, adId, delayClick, adListener}).booleanValue();
    }
}
