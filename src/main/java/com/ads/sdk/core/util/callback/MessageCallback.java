/*
 * Single-method hook that CallbackHandler hands each Message to.
 */
package com.ads.sdk.core.util.callback;

import android.os.Message;

public interface MessageCallback {

    void handleMessage(Message msg);
}
