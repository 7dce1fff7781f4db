/*
 * Plain mutable order record that the caller fills through setters. DeviceInfo reads it to build
 * the request JSON, and WapPayManager reads it for callback arguments and the activity's itemInfo.
 * Nothing is validated: unset strings stay null and price stays 0.
 */
package com.valrira.wappay.model;

import java.io.Serializable;

/**
 * Serializable, so the order can be passed where Java serialization is needed.
 */
public final class PayOrder implements Serializable {
    private String productName;
    private String payCode;
    private String pointNumber;
    private String orderId;
    private String pointDesc;
    /**
     * Kept as an int here; DeviceInfo turns it into a string, and pay() puts it into itemInfo
     * boxed as an Integer.
     */
    private int price;
    private String payType;
    private String ext;

    public final String getExt() {
        return ext;
    }

    public final void setExt(String ext) {
        this.ext = ext;
    }

    public final String getProductName() {
        return productName;
    }

    public final void setProductName(String productName) {
        this.productName = productName;
    }

    public final String getPayCode() {
        return payCode;
    }

    public final void setPayCode(String payCode) {
        this.payCode = payCode;
    }

    public final String getPointNumber() {
        return pointNumber;
    }

    public final void setPointNumber(String pointNumber) {
        this.pointNumber = pointNumber;
    }

    public final String getPointDesc() {
        return pointDesc;
    }

    public final void setPointDesc(String pointDesc) {
        this.pointDesc = pointDesc;
    }

    public final int getPrice() {
        return price;
    }

    public final void setPrice(int price) {
        this.price = price;
    }

    public final String getPayType() {
        return payType;
    }

    public final void setPayType(String payType) {
        this.payType = payType;
    }

    public final String getOrderId() {
        return orderId;
    }

    public final void setOrderId(String orderId) {
        this.orderId = orderId;
    }

}
