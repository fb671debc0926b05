/*
 * Wraps the telephony service to read the SIM's line number and operator name.
 */
package com.sollemex.rtscanner.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 手机 SIM 卡信息
 */
public class SIMInfo {

    private TelephonyManager telephonyManager;

    public SIMInfo(Context context) {
        // Looked up once here and reused by both getters.
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    // 本机号码（SIM 卡未存号码时为 null 或空）
    public String getNativePhoneNumber() {
        return telephonyManager.getLine1Number();
    }

    // SIM 卡的运营商名称
    public String getProvidersName() {
        return telephonyManager.getSimOperatorName();
    }
}
