/*
 * Wraps android.util.Log so each message goes out under one fixed tag, with the caller's tag in
 * brackets. A single static flag gates all three levels: output happens only while logEnable is
 * false, so the default leaves logging silent.
 */
package com.tencent.ktcp.vipsdk;

import android.util.Log;

/**
 * <p>
 * Description: 控制Log打印等级
 * </p>
 */

public class VipLog {
    private static final String TAG = "KTCP-VIPLog";
    private static boolean logEnable = true;

    /**
     * <p>
     * Description: static method to set logEnable
     * </p>
     *
     * @return none
     */
    public static void setLogEnabled(boolean enable) {
        // Stores the inverse, so setLogEnabled(true) turns printing on.
        logEnable = !enable;
    }

    /**
     * Returns 0 when the message was printed and -1 when it was suppressed.
     */
    public static int logDebug(String tag, String msg) {
        if (!logEnable) {
            Log.d(TAG, "[=" + tag + "=] " + msg);
            return 0;
        }
        return -1;
    }

    public static int logError(String tag, String msg) {
        if(!logEnable) {
            Log.e(TAG, "[=" + tag + "=] " + msg);
            return 0;
        }
        return -1;
    }

    public static int logInfo(String tag, String msg) {
        if(!logEnable) {
            Log.i(TAG, "[=" + tag + "=] " + msg);
            return 0;
        }
        return -1;
    }
}
