package com.ads.bridge;

import android.content.Context;
import android.view.View;

import java.util.List;

import com.app.client.core.data.common.codes.CodeMap;
import com.ads.sdk.core.util.codec.StringDecoder;

public class NativeAds {

    public static void setOption(Context context, String adId, int orientation) {
        ReflectInvoker.invokeVoid(StringDecoder.decode("", ""), StringDecoder.decode("", ""), new Object[]{context, adId, orientation});
    }

    public static void setTestDevices(Context context, List<String> devices) {
        ReflectInvoker.invokeVoid(StringDecoder.decode("", ""), StringDecoder.decode("", ""), new Object[]{context, devices});
    }

    public static void preloadAd(Context activity, String adId, AdPlayListener listener) {
        if (!ReflectInvoker.isEnabled()) {
            if (listener != null) {
                listener.onLoadError(104);
            }
            return;
        }
        Object adListener = ReflectInvoker.createProxy(listener, StringDecoder.decode("", ""), CodeMap.fourthSet);
        ReflectInvoker.invokeVoid(StringDecoder.decode("", ""), StringDecoder.decode("", ""), new Object[]{activity, adId, adListener});
    }

    public static boolean isAdAvailable(Context activity, String adId) {
        return ReflectInvoker.invokeWithDefault(StringDecoder.decode("", ""), StringDecoder.decode("", ""), Boolean.FALSE, new Object[]{activity, adId}).booleanValue();
    }

    public static View createAdView(Context activity, String adId, AdPlayListener listener) {
        if (!ReflectInvoker.isEnabled()) {
            if (listener != null) {
                listener.onShowError(104);
            }
            return null;
        }
        Object adListener = ReflectInvoker.createProxy(listener, StringDecoder.decode("", ""), CodeMap.fourthSet);
        return ReflectInvoker.invokeWithDefault(StringDecoder.decode("", ""), StringDecoder.decode("", ""), null, new Object[]{activity, adId, adListener});
    }
}
