/*
 * Process-wide singleton holding one order's fields in a single map. Each saveOrderInfo call
 * overwrites all five keys, so only the most recent order is kept.
 */
package com.valrira;

import java.util.HashMap;

/**
 * 保存发起微信支付时的订单信息
 */
public final class PayManager {

    private static final PayManager instance = new PayManager();

    private final HashMap<String, String> orderInfo = new HashMap<String, String>();

    private PayManager() {
    }

    public static PayManager getInstance() {
        return instance;
    }

    /**
     * Synchronized so the five puts of one order cannot interleave with another thread's order.
     */
    public synchronized void saveOrderInfo(String orderId, String pointNumber, String price, String payCode,
            String payType) {
        orderInfo.put("orderId", orderId);
        orderInfo.put("pointNumber", pointNumber);
        orderInfo.put("price", price);
        orderInfo.put("payCode", payCode);
        orderInfo.put("payType", payType);
    }
}
