/*
 * Collects device, SIM, network, app and order fields when it is constructed, and turns them into
 * a flat JSON string that WapPayManager uses as its request body. The constructor takes only the
 * order. It gets the Context itself through getCurrentContext, which calls the ActivityThread API
 * by reflection. toJson leaves out any field that is null or holds the placeholder "N/A", so the
 * server receives only the values that were found.
 */
package com.valrira.wappay.model;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.valrira.commonlib.DebugConfig;
import com.valrira.commonlib.util.DeviceUtils;
import com.valrira.commonlib.util.Logger;
import com.valrira.commonlib.util.phone.PhoneInfo;
import com.valrira.wappay.log.PayLogger;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is a String. Numeric inputs such as price and versionCode are turned into strings
 * with String.valueOf when the object is built.
 */
public final class DeviceInfo {

    private String model; // 手机型号
    private String ip; // ip
    private String sdkName; // SDK名称
    private String sdkType; // SDK类型
    private String phoneNumber; // 电话号码
    private String imsi; // 国际移动用户识别码（IMSI）
    private String mac; // MAC地址
    private String androidVersion; // 系统版本
    private String iccid; // UICC卡的唯一识别码
    private String provinceId;
    private String operatorType; // 运营商
    private String appKey; // 应用ID
    private String sdkVersionCode; // SDK版本号
    private String imei; // 国际移动设备识别码
    private String networkType; // 网络类型
    private String appChannel; // 应用渠道
    private String price; // 支付金额
    private String pointName; // 资产名称
    private String orderId;// 订单ID
    private String appName; // 应用名称
    private String packageName; // 包名
    private String companyName;// 公司名称
    private String pointNumber; // 资产代码
    private String pointDesc; // 资产描述
    private String payType;
    private String payCode;
    private String ext;

    /**
     * Each key equals its field name and is written only when the value passes its check. Most
     * fields are skipped when null or "N/A", but imsi is skipped when null or "" and still sent if
     * it is "N/A". Example: price comes from an int, so it is always a digit string such as "100"
     * and is always present. If nothing passes, the result is "{}". A JSONException is logged, and
     * the keys added before it are still returned.
     */
    public final String toJson() {
        JSONObject json = new JSONObject();
        try {
            if (this.model != null && !this.model.equals("N/A")) {
                json.put("model", this.model);
            }
            if (this.ip != null && !this.ip.equals("N/A")) {
                json.put("ip", this.ip);
            }
            if (this.sdkName != null && !this.sdkName.equals("N/A")) {
                json.put("sdkName", this.sdkName);
            }
            if (this.sdkType != null && !this.sdkType.equals("N/A")) {
                json.put("sdkType", this.sdkType);
            }
            if (this.phoneNumber != null && !this.phoneNumber.equals("N/A")) {
                json.put("phoneNumber", this.phoneNumber);
            }
            if (this.imsi != null && !this.imsi.equals("")) {
                json.put("imsi", this.imsi);
            }
            if (this.mac != null && !this.mac.equals("N/A")) {
                json.put("mac", this.mac);
            }
            if (this.androidVersion != null && !this.androidVersion.equals("N/A")) {
                json.put("androidVersion", this.androidVersion);
            }
            if (this.iccid != null && !this.iccid.equals("N/A")) {
                json.put("iccid", this.iccid);
            }
            if (this.provinceId != null && !this.provinceId.equals("N/A")) {
                json.put("provinceId", this.provinceId);
            }
            if (this.operatorType != null && !this.operatorType.equals("N/A")) {
                json.put("operatorType", this.operatorType);
            }
            if (this.appKey != null && !this.appKey.equals("N/A")) {
                json.put("appKey", this.appKey);
            }
            if (this.sdkVersionCode != null && !this.sdkVersionCode.equals("N/A")) {
                json.put("sdkVersionCode", this.sdkVersionCode);
            }
            if (this.imei != null && !this.imei.equals("N/A")) {
                json.put("imei", this.imei);
            }
            if (this.networkType != null && !this.networkType.equals("N/A")) {
                json.put("networkType", this.networkType);
            }
            if (this.appChannel != null && !this.appChannel.equals("N/A")) {
                json.put("appChannel", this.appChannel);
            }
            if (this.price != null && !this.price.equals("N/A")) {
                json.put("price", this.price);
            }
            if (this.pointName != null && !this.pointName.equals("N/A")) {
                json.put("pointName", this.pointName);
            }
            if (this.orderId != null && !this.orderId.equals("N/A")) {
                json.put("orderId", this.orderId);
            }
            if (this.appName != null && !this.appName.equals("N/A")) {
                json.put("appName", this.appName);
            }
            if (this.packageName != null && !this.packageName.equals("N/A")) {
                json.put("packageName", this.packageName);
            }
            if (this.companyName != null && !this.companyName.equals("N/A")) {
                json.put("companyName", this.companyName);
            }
            if (this.pointNumber != null && !this.pointNumber.equals("N/A")) {
                json.put("pointNumber", this.pointNumber);
            }
            if (this.pointDesc != null && !this.pointDesc.equals("N/A")) {
                json.put("pointDesc", this.pointDesc);
            }
            if (this.payType != null && !this.payType.equals("N/A")) {
                json.put("payType", this.payType);
            }
            if (this.payCode != null && !this.payCode.equals("N/A")) {
                json.put("payCode", this.payCode);
            }
            if (this.ext != null && !this.ext.equals("N/A")) {
                json.put("ext", this.ext);
            }
        } catch (JSONException e) {
            PayLogger.logThrowable(e);
        }
        return json.toString();
    }

    /**
     * Reads the Context once and passes it to every lookup. The order-related fields are copied
     * straight from the order, and an unset price becomes "0".
     */
    public DeviceInfo(PayOrder order) {
        Context context = getCurrentContext();
        this.model = Build.MODEL;
        this.ip = getLocalIp();
        this.sdkName = "1.3.4";
        this.phoneNumber = PhoneInfo.getPhoneNumber(context);
        // imsi has to be read before operatorType, because operatorType is derived from it.
        this.imsi = DeviceUtils.getImsi(context);
        this.mac = DeviceUtils.getMac(context);
        this.androidVersion = Build.VERSION.RELEASE;
        this.iccid = DeviceUtils.getIccid(context);
        this.operatorType = String.valueOf(DeviceUtils.getOperatorType(this.imsi));
        this.sdkVersionCode = String.valueOf(DebugConfig.versionCode);
        this.imei = DeviceUtils.getImei(context);
        this.networkType = DeviceUtils.getNetworkType(context);
        this.appKey = DeviceUtils.getAppKey(context);
        this.appChannel = DeviceUtils.getAppChannel(context);
        this.price = String.valueOf(order.getPrice());
        this.pointName = order.getProductName();
        this.orderId = order.getOrderId();
        this.appName = DeviceUtils.getAppName(context);
        this.packageName = context.getPackageName();
        this.pointDesc = order.getPointDesc();
        this.pointNumber = order.getPointNumber();
        this.payType = order.getPayType();
        this.payCode = order.getPayCode();
        this.ext = order.getExt();
    }

    private static String getLocalIp() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (true) {
                if (!interfaces.hasMoreElements()) {
                    return null;
                }
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException("getLocalIpAddress", e);
        }
        return null;
    }

    // Reaches the application context through the hidden ActivityThread API
    private static Context getCurrentContext() {
        // The inner catch logs an Exception and returns null. The outer catch also absorbs
        // non-Exception Throwables such as linkage errors. So every failure gives null.
        try {
            try {
                Class<?> activityThread = Class.forName("android.app.ActivityThread");
                Method method = activityThread.getMethod("currentApplication");
                Application application = (Application) method.invoke(null);
                return application.getApplicationContext();
            } catch (Exception e) {
                PayLogger.logThrowable(e);
                return null;
            }
        } catch (Throwable ignored) {
        }
        return null;
    }
}
