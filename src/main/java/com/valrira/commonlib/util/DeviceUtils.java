/*
 * Reads identifiers and settings from the telephony, Wi-Fi, connectivity and package services.
 * Each getter returns a placeholder string instead of null or an Exception, logging any caught
 * Exception through Logger. getOperatorType takes a string rather than a Context and is fed
 * getImsi's result.
 */
package com.valrira.commonlib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 设备与应用信息；取不到或无权限时为 "N/A"（imsi 为 ""）
 */
public final class DeviceUtils {

    /**
     * The cast result may be null on devices without telephony; the resulting NullPointerException
     * is caught by each caller's try.
     */
    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Null and empty both map to "N/A".
     */
    private static String orNa(String value) {
        return TextUtils.isEmpty(value) ? "N/A" : value;
    }

    public static String getImsi(Context context) {
        try {
            // Without the phone-state permission this throws SecurityException, which the catch
            // turns into "".
            String imsi = telephony(context).getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            Logger.logException("getImsi", e);
            return "";
        }
    }

    public static String getImei(Context context) {
        try {
            return orNa(telephony(context).getDeviceId());
        } catch (Exception e) {
            Logger.logException("getImei", e);
            return "N/A";
        }
    }

    public static String getIccid(Context context) {
        try {
            return orNa(telephony(context).getSimSerialNumber());
        } catch (Exception e) {
            Logger.logException("getIccid", e);
            return "N/A";
        }
    }

    public static String getMac(Context context) {
        try {
            // The Wi-Fi service is taken from the application context so the lookup does not hold
            // on to an Activity.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return orNa(wifi.getConnectionInfo().getMacAddress());
        } catch (Exception e) {
            Logger.logException("getMac", e);
            return "N/A";
        }
    }

    /**
     * 由 IMSI 前缀判断运营商：1 移动，2 联通，3 电信
     */
    public static String getOperatorType(String imsi) {
        // Anything shorter than five characters, including getImsi's "", cannot hold a full
        // prefix.
        if (imsi == null || imsi.length() < 5) {
            return "N/A";
        }
        // Example: "460021234567890" gives "46002", which the first group maps to "1";
        // "310261234567890" gives "31026", which matches no group.
        String mccMnc = imsi.substring(0, 5);
        if ("46000".equals(mccMnc) || "46002".equals(mccMnc) || "46004".equals(mccMnc)
                || "46007".equals(mccMnc) || "46008".equals(mccMnc)) {
            return "1";
        }
        if ("46001".equals(mccMnc) || "46006".equals(mccMnc) || "46009".equals(mccMnc)) {
            return "2";
        }
        if ("46003".equals(mccMnc) || "46005".equals(mccMnc) || "46011".equals(mccMnc)) {
            return "3";
        }
        return "N/A";
    }

    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network, or one not yet connected, counts as unknown.
            if (info == null || !info.isConnected()) {
                return "N/A";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            // On mobile data this is the subtype name reported by NetworkInfo, or "MOBILE" when
            // that name is empty.
            return TextUtils.isEmpty(info.getSubtypeName()) ? "MOBILE" : info.getSubtypeName();
        } catch (Exception e) {
            Logger.logException("getNetworkType", e);
            return "N/A";
        }
    }

    /**
     * 接入方在 AndroidManifest 的 application 下声明的 meta-data "appKey"
     */
    public static String getAppKey(Context context) {
        return getMetaData(context, "appKey");
    }

    /**
     * 接入方在 AndroidManifest 的 application 下声明的 meta-data "appChannel"
     */
    public static String getAppChannel(Context context) {
        return getMetaData(context, "appChannel");
    }

    private static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Bundle.get returns an Object because manifest values may be parsed as numbers, so
            // String.valueOf renders, e.g., an Integer 123 as "123".
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? "N/A" : orNa(String.valueOf(value));
        } catch (Exception e) {
            Logger.logException("getMetaData " + name, e);
            return "N/A";
        }
    }

    public static String getAppName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            return orNa(pm.getApplicationLabel(context.getApplicationInfo()).toString());
        } catch (Exception e) {
            Logger.logException("getAppName", e);
            return "N/A";
        }
    }
}
