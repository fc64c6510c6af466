/*
 * Static store of request settings that TencentVideoVipMgr fills during initSdk: app id, pt, TV
 * flag, video domain and server environment. Each value is a plain static field, so the most
 * recent setter call is what every later reader sees.
 */
package com.tencent.ktcp.vipsdk;

import android.content.Context;

public class UrlConstants {
    public static String OPEN_APP_ID = "YOUR_OPEN_APP_ID";
    public static String NOT_TX_TV = "0";
    public static String LOGIN_QRCODE_PAGE = "qrcode-login";
    public static String PAY_WITH_TICKET_PAGE = "page=ticket";
    public enum SERVER_ENV{
        SERVER_ENV_TEST,// 测试环境
        SERVER_ENV_PRERELEASE,//预发布环境
        SERVER_ENV_RELEASE//正式环境
    }
    private static String pt = "APP";
    public static final String PAY_ERROR_PAGE = "page=error";

    private static String videoDomain = "video.example";
    /**
     * Kept as the enum ordinal and defaults to release.
     */
    public static int mSverEnv = SERVER_ENV.SERVER_ENV_RELEASE.ordinal();

    public static void setServerEnv(SERVER_ENV serverEnv) {
        mSverEnv = serverEnv.ordinal();
    }

    /**
     * Reads VIDEO_DOMAIN from the SdkUtils config and falls back to the default domain when the
     * key is absent.
     */
    public static void setVideoDomain(Context context) {
        videoDomain = SdkUtils.loadConfig(context).getProperty("VIDEO_DOMAIN", "video.example");
        VipLog.logInfo("UrlConstants", "init setVideoDomain: videoDomain is " + videoDomain);
    }

    public static void setVideoDomain(String domain) {
        videoDomain = domain;
        VipLog.logInfo("UrlConstants", "setVideoDomain: videoDomain is " + videoDomain);
    }

    /**
     * Builds the host from the environment: with videoDomain 'video.example', test gives
     * '1.video.example', prerelease gives '2.video.example' and release gives the bare domain.
     */
    public static String getDomain() {
        String domain = "";

        if (mSverEnv == SERVER_ENV.SERVER_ENV_TEST.ordinal()) {
            domain = "1.";
        } else if (mSverEnv == SERVER_ENV.SERVER_ENV_PRERELEASE.ordinal()) {
            domain = "2.";
        }

        return domain + videoDomain;
    }

    public static void setAppId(String appId) {
        OPEN_APP_ID = appId;
    }

    public static String getAppId() {
        return OPEN_APP_ID;
    }

    public static void setPt(String pt) {
        UrlConstants.pt = pt;
    }

    public static String getPt() {
        return pt;
    }

    public static void setIsTxTV(String isTxTV) {
        NOT_TX_TV = isTxTV;
    }

    public static String getIsTxTV() {
        return NOT_TX_TV;
    }
}
