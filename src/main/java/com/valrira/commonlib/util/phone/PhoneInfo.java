/*
 * Reads the line-1 number from TelephonyManager, mapping null, empty and any caught Exception to
 * one placeholder and logging the exception.
 */
package com.valrira.commonlib.util.phone;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.valrira.commonlib.util.Logger;

public final class PhoneInfo {

    /**
     * 本机号码；取不到或无权限时为 "N/A"
     */
    public static String getPhoneNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm.getLine1Number();
            return TextUtils.isEmpty(number) ? "N/A" : number;
        } catch (Exception e) {
            Logger.logException("getPhoneNumber", e);
            return "N/A";
        }
    }
}
