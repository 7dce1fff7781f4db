/*
 * Each endpoint is the mutable static server plus a fixed path, so reassigning server redirects
 * every later request. encrypt and decrypt are inverse Base64 transforms over UTF-8.
 */
package com.valrira.commonlib.net.api;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Addresses of the pay server, and the transport encoding of HttpClient.postMap.
 */
public final class ApiUrls {

    /**
     * 服务端地址，接入方可修改；默认指向本机
     */
    public static String server = "http://127.0.0.1:8765";

    public static String initUrl() {
        return server + "/pay/init";
    }

    public static String wapPayUrl() {
        return server + "/pay/wap";
    }

    public static String queryUrl() {
        return server + "/pay/query";
    }

    public static String getPayResultUrl() {
        return server + "/pay/result";
    }

    public static String getLogUploadUrl() {
        return server + "/log/upload";
    }

    public static String logUrl() {
        return server + "/distribute/log";
    }

    // 传输编码：UTF-8 文本转 Base64
    public static String encrypt(String data) {
        // NO_WRAP keeps the output on one line, e.g. "abc" becomes "YWJj".
        return Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decrypt(String data) {
        // Must use the same flag as encrypt; malformed Base64 makes Base64.decode throw
        // IllegalArgumentException.
        return new String(Base64.decode(data, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
