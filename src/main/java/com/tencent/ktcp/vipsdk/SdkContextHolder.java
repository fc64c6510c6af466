/*
 * Holds SDK-wide values in static fields; setContext replaces the stored context, and the other
 * fields keep their initial values, such as a connTimeout of "10000".
 */
package com.tencent.ktcp.vipsdk;

import android.content.Context;

public class SdkContextHolder {

    private static String appId = null;
    private static String uuid = null;
    private static String userType = null;
    private static Context context = null;

    private static String schema = "";
    private static String statServer = "";
    private static String connTimeout = "10000";
    private static int timeout = 0;
    private static String nettype = "";

    public static void setContext(Context ctx) {
        context = ctx;
    }
}
