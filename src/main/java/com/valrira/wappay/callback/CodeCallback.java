/*
 * Reports an outcome as plain success, or as failure with a numeric code and a message.
 */
package com.valrira.wappay.callback;

public interface CodeCallback {

    void onSuccess();

    void onFail(int code, String msg);

}
