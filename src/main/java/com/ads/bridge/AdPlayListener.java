/*
 * Load and show failures arrive separately, each as an int.
 */
package com.ads.bridge;

/**
 * 原生广告回调；广告插件不在时收到错误码 104
 */
public interface AdPlayListener {

    void onLoadError(int code);

    void onShowError(int code);
}
