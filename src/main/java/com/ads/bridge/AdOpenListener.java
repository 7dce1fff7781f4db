/*
 * Shares its signatures with the other ad listeners, so one class can implement all five.
 */
package com.ads.bridge;

/**
 * 横幅广告回调；广告插件不在时收到错误码 104
 */
public interface AdOpenListener {

    void onLoadError(int code);

    void onShowError(int code);
}
