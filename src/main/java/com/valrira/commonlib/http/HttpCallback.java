package com.valrira.commonlib.http;

public interface HttpCallback {
    /**
     * 服务端地址响应完成
     *
     * @param response 响应字符串
     */
    void onResponse(String response);

    /**
     * 服务端地址响应失败
     *
     * @param errorMessage 错误信息
     */
    void onError(String errorMessage);
}
