package com.ads.bridge;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.app.client.core.data.common.codes.CodeMap;
import com.vznbw.urozv.bvcuw.pq.pq.loader.PluginLoader;
import com.ads.sdk.core.util.callback.MessageCallback;
import com.ads.sdk.core.util.codec.StringDecoder;
import com.ads.sdk.core.util.os.CallbackHandler;

public class BannerView extends RelativeLayout implements MessageCallback {
    private Activity activity;
    private String adId;
    private int width;
    private int height;
    private AdOpenListener listener;
    private Handler handler;

    private void loadView() {
        // Retry every 5 seconds until the plugin is loaded
        if (!PluginLoader.isLoaded()) {
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 5000L);
            return;
        }
        View bannerView;
        if (!ReflectInvoker.isEnabled()) {
            bannerView = null;
            if (listener != null) {
                listener.onShowError(104);
            }
        } else {
            Object adListener = ReflectInvoker.createProxy(this.listener, StringDecoder.decode("", ""), CodeMap.secondSet);
            bannerView = ReflectInvoker.invokeWithDefault(StringDecoder.decode("", ""), StringDecoder.decode("", ""), null, new Object[]{activity, adId, width, height, adListener});
        }
        if (bannerView == null) {
            return;
        }
        bannerView.setVisibility(View.VISIBLE);
        bannerView.setPadding(0, 0, 0, 0);
        bannerView.setBackgroundColor(Color.BLACK);
        removeAllViews();
        addView(bannerView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler = new CallbackHandler(this);
        loadView();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null) {
            handler.removeMessages(1);
        }
    }


    private BannerView(Activity activity, String adId, int width, int height, AdOpenListener listener) {
        super(activity);
        this.activity = activity;
        this.adId = adId;
        this.width = width;
        this.height = height;
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            loadView();
        }
    }

    /**
     * 加载广告
     */
    public static void loadAd(Context activity, String adId, AdOpenListener listener) {
        if (!ReflectInvoker.isEnabled()) {
            if (listener != null) {
                listener.onLoadError(104);
            }
            return;
        }
        Object adListener = ReflectInvoker.createProxy(listener, StringDecoder.decode("", ""), CodeMap.secondSet);
        ReflectInvoker.invokeVoid(StringDecoder.decode("", ""), StringDecoder.decode("", ""), new Object[]{activity, adId, adListener});
    }

    /**
     * 判断广告是否已加载
     */
    public static boolean isAdReady(Context activity, String adId) {
        return ReflectInvoker.invokeWithDefault(StringDecoder.decode("", ""), StringDecoder.decode("", ""), Boolean.FALSE, new Object[]{activity, adId}).booleanValue();
    }

    /**
     * 创建Banner广告View, 在window创建完成后才显示广告.
     */
    public static View createView(Activity activity, String adId, int width, int height, AdOpenListener listener) {
        return new BannerView(activity, adId, width, height, listener);
    }
}
