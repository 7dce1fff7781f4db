/*
 * Wraps Android logging under one fixed tag, writing only while the shared debug flag is on, and
 * posts log records to a remote endpoint. Each level method checks the flag before writing. The
 * upload reports its own success, failure and parse errors through those same methods, so outside
 * debug mode every upload outcome is silent.
 */
package com.valrira.wappay.log;

import android.util.Log;

import com.valrira.commonlib.DebugConfig;
import com.valrira.commonlib.http.HttpCallback;
import com.valrira.commonlib.http.HttpClient;
import com.valrira.commonlib.net.api.ApiUrls;

import org.json.JSONObject;

public final class PayLogger {

    private static String tag = "thirdPay";

    public static void debug(String msg) {
        if (DebugConfig.debugMode) {
            Log.d(tag, msg);
        }
    }

    public static void info(String msg) {
        if (DebugConfig.debugMode) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String msg) {
        if (DebugConfig.debugMode) {
            Log.w(tag, msg);
        }
    }

    public static void logThrowable(Throwable throwable) {
        if (DebugConfig.debugMode) {
            // The throwable's text becomes the message and the throwable is passed along, so its
            // stack trace is logged too.
            logError(throwable.toString(), throwable);
        }
    }

    public static void error(String msg) {
        if (DebugConfig.debugMode) {
            Log.e(tag, msg);
        }
    }

    public static void logError(String msg, Throwable throwable) {
        if (DebugConfig.debugMode) {
            Log.e(tag, msg, throwable);
        }
    }

    /**
     * 上传日志
     *
     * @param data 详情
     * @param type 日志类型
     */
    public static void uploadLog(String data, final int type) {
        try {
            // The data must be a JSON object string; anything else throws here, is only logged,
            // and nothing is sent.
            JSONObject jsonObject = new JSONObject(data);
            // put replaces any type key already in the data.
            jsonObject.put("type", type);
            // The post goes through the shared client, and its reply only reaches the debug log.
            HttpClient.getInstance().postData(ApiUrls.getLogUploadUrl(), jsonObject.toString(), new HttpCallback() {
                @Override
                public void onResponse(String data) {
                    info("上传日志成功， data = " + data);
                }

                @Override
                public void onError(String errorMessage) {
                    error("上传日志失败， errorMessage = " + errorMessage);
                }
            });
        } catch (Exception e) {
            logThrowable(e);
        }
    }
}
