/*
 * Forwards every message handled by this Handler to the one MessageCallback given at construction.
 */
package com.ads.sdk.core.util.os;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ads.sdk.core.util.callback.MessageCallback;

/**
 * 主线程 Handler，把消息交给一个 MessageCallback
 */
public class CallbackHandler extends Handler {

    private final MessageCallback callback;

    public CallbackHandler(MessageCallback callback) {
        // Binds to the main looper whichever thread builds the handler, so the callback always
        // runs on the main thread.
        super(Looper.getMainLooper());
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        callback.handleMessage(msg);
    }
}
