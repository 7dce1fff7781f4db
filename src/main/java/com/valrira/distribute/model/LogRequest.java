/*
 * Immutable holder for one log report. toParams builds a new map from its five fields on each
 * call.
 */
package com.valrira.distribute.model;

import java.util.HashMap;

/**
 * 一条待上报的日志
 */
public final class LogRequest {

    private final int level;
    private final String tag;
    private final String msg;
    private final String url;
    private final int count;

    public LogRequest(int level, String tag, String msg, String url, int count) {
        this.level = level;
        this.tag = tag;
        this.msg = msg;
        this.url = url;
        this.count = count;
    }

    /**
     * 上报参数，由 HttpClient.postMap 发送
     */
    public HashMap<String, String> toParams() {
        // A new map each time, so callers may change it without affecting this request.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("level", String.valueOf(level));
        params.put("tag", tag);
        params.put("msg", msg);
        params.put("url", url);
        // Numbers become decimal strings, e.g. level 3 and count 1 become "3" and "1"; null string
        // fields are stored as null values.
        params.put("count", String.valueOf(count));
        return params;
    }
}
