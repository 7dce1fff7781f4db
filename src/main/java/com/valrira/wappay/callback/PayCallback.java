/*
 * Reports a payment result where both branches name the platform, and failure adds a string code
 * and a message.
 */
package com.valrira.wappay.callback;

public interface PayCallback {
    void onSuccess(String platform, String tradeNo);

    void onFail(String platform, String code, String message);

}
