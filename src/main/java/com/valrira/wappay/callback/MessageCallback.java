/*
 * Reports an outcome as success carrying a trade number, or as failure carrying only a message.
 */
package com.valrira.wappay.callback;

public interface MessageCallback {

    void onSuccess(String tradeNo);

    void onFail(String message);

}
