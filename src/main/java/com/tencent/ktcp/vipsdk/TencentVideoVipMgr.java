/*
 * Static entry point for login, token, membership and charge features. initSdk stores the
 * application context, pushes app id, pt, video domain and the TV flag into UrlConstants, and runs
 * the expiry check once. Login state is a single stored account record behind AccountDBHelper:
 * setAccountInfo and authRefreshToken write it with a fresh timestamp, ExpiryCheckTask marks it
 * expired, and isLoginExpired, getLoginUserBaseInfo and getOttVipInfo read it. Network queries
 * check their preconditions on the caller thread and report those failures there, then fetch and
 * parse JSON on a new thread and answer through listener callbacks from that thread. Login and
 * charge flows are started as activities with FLAG_ACTIVITY_NEW_TASK.
 */
package com.tencent.ktcp.vipsdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TencentVideoVipMgr {
    /**
     * All three base URLs end in '?', so parameters are appended straight after them. VIP_INFO_URL
     * is not final because getOttVipInfo overwrites it with VIP_INFO_DEBUG_URL when isDebug() is
     * true, and the swap stays in place for the rest of the process.
     */
    private static String CID_BIDS_URL = "https://bids.example/fcgi-bin/ott_get_cid_bids?";
    private static String VIP_INFO_URL = "https://payvip.example/v3/video/get_ott_payvip?";
    private static String VIP_INFO_DEBUG_URL = "https://graph.qq.com/v3/video/get_ott_payvip?";
    public static String guid;
    /**
     * Numeric values that startChargeActivity writes into the 'month' and 'from' intent extras
     * after mapping them from the CHARGE_MONTH and CHARGE_SCENES enums.
     */
    public static final int CHARGE_MONTH_ONE = 1;
    public static final int CHARGE_MONTH_THREE = 3;
    public static final int CHARGE_MONTH_TWELVE = 12;
    public static final int CHARGE_FROM_CH = 200;
    public static final int CHARGE_FROM_BTN = 201;

    /**
     * Codes passed to the listener fail callbacks: NETWORK_ERROR for no connection or an empty
     * refreshed token, ERROR_NOTLOGIN when no account is stored, ERROR_TOKEN_NULL for an empty
     * token or openId, CID_ERROR and ERROR_NOPRIVILEGE for non-zero server ret values, and
     * ERROR_INTERFACE for unparseable responses or any other failed ret.
     */
    public static final int CHARGE_FAIL_CANCLE          = 114;
    public static final int CID_ERROR                   = 123;
    public static final int NETWORK_ERROR               = 124;
    public static final int ERROR_NOTLOGIN              = 125;
    public static final int ERROR_UNKOWN                = 126;
    public static final int ERROR_INTERFACE             = 127;
    public static final int ERROR_NOPRIVILEGE           = 128;
    public static final int ERROR_TOKEN_NULL            = 129;
    public static final int ERROR_TOKEN_EXPIRED         = 130;
    public static final int LOGIN_FAIL_USERINFO_ERORR   = 131;
    public static final int LOGIN_FAIL_ACTIVITY_FINISH  = 132;
    public static final int LOGIN_CANCLE                = 133;
    // login expiry period: 85 days, in seconds
    static long LOGIN_EXPIRE_SECONDS = 85 * 24 * 60 * 60;
    /**
     * Set by initSdk, and stays null until then; getContext returns it and the worker threads pass
     * it to the parsers.
     */
    private static Context appContext;
    /**
     * Holds the listener of the latest getOttVipInfo call. parseVipInfoJson reports through this
     * field, not through a parameter, so when two requests overlap, both results go to whichever
     * listener was stored last.
     */
    private static OnOttVipInfoListener vipInfoListener;


    /**
     * OnOttVipInfoGetFail runs on the caller thread when no account is stored or there is no
     * network; all other callbacks come from the worker thread.
     */
    public interface OnOttVipInfoListener {
        void OnOttVipInfoGetSuccess(ArrayList<OttVipInfo> ottVipInfolist);
        void OnOttVipInfoGetFail(int errorCode);
    }

    public interface OnVideoOttIdListener {
        void OnVideoOttIdGetSuccess(int[] bids);
        void OnVideoOttIdGetFail(int errorCode);
    }

    public interface OnAuthRefreshTokenListener {
        void OnAuthRefreshTokenSuc(String newToken);
        void OnAuthRefreshTokenFail(int errorCode);
    }

    public interface OnTokenExpiredListener {
        void OnTokenExpiredSuc(boolean isExpired);
        void OnTokenExpiredFail(int errorCode);
    }

    public interface OnLoginViewEventListener {
        void OnLoginViewGetQrcodeSuccess();
        void OnLoginViewGetQrcodeFail();
        void OnLoginViewLoginSuccess();
        void OnLoginViewLoginFail();
    }

    /**
     * Returns null if initSdk has not run yet.
     */
    protected static Context getContext(){
        return appContext;
    }

    /**
     * Throws RuntimeException for a null context or an empty appid, pt or videoDomain; guid and
     * isTxTV are passed on without checks. The result comes from setGuid, which returns true
     * whenever it does not throw.
     */
    public static boolean initSdk(Context context, String appid, String guid, String pt, String videoDomain, String isTxTV) {
        if (context == null){
            throw  new RuntimeException("context can not be null");
        }

        if (TextUtils.isEmpty(appid)){
            throw new RuntimeException("appid can not be null");
        }

        if (TextUtils.isEmpty(pt)){
            throw new RuntimeException("pt can not be null");
        }

        if (TextUtils.isEmpty(videoDomain)){
            throw new RuntimeException("videoDomain can not be null");
        }

        appContext  = context;
        boolean setResult = setGuid(context, guid);
        Log.i("TencentVideoVipMgr", "initSdk result: " + setResult);
        UrlConstants.setAppId(appid);
        UrlConstants.setPt(pt);
        UrlConstants.setVideoDomain(videoDomain);
        UrlConstants.setIsTxTV(isTxTV);
        SdkContextHolder.setContext(appContext);
        // run() is called directly, so the expiry check reads and may rewrite the stored account
        // on the calling thread before initSdk returns. Example: an account saved 86 days ago with
        // isExpired '0' is past the 85-day limit of 7,344,000 seconds, so it is saved back with
        // isExpired '1'.
        new ExpiryCheckTask(appContext).run();

        return setResult;
    }

    public static boolean setGuid(Context context, String guid) {
        if (context == null){
            throw new RuntimeException("context can not be null");
        }

        SdkUtils.saveGuid(context, guid);

        return true;
    }

    /**
     * The context argument is ignored here and in setPt; the value goes straight to UrlConstants.
     */
    public static void setVideoDomain(Context context, String domain) {
        UrlConstants.setVideoDomain(domain);
    }

    public static void setPt(Context context, String pt) {
        UrlConstants.setPt(pt);
    }

    /**
     * Saves the account only when both accessToken and openId are non-empty. Before saving, it
     * resets isExpired to '0' and timestamp to now on the passed object, which starts the 85-day
     * window that ExpiryCheckTask checks. Returns false when either field is empty or when
     * saveAccount fails.
     */
    public static boolean setAccountInfo(Context context, AccountBaseInfo accountInfo) {
        if (context == null){
            throw new RuntimeException("context can not be null");
        }

        if (accountInfo == null){
            throw new RuntimeException("accountInfo can not be null");
        }

        Boolean result = false;

        if (accountInfo != null &&
                !TextUtils.isEmpty(accountInfo.accessToken) &&
                !TextUtils.isEmpty(accountInfo.openId)) {
            accountInfo.isExpired = "0";
            accountInfo.timestamp = System.currentTimeMillis();
            if (AccountDBHelper.getInstance(context).saveAccount(accountInfo)) {
                result = true;
            }
        }

        VipLog.logInfo("TencentVideoVipMgr", "setAccountInfo result: " + result);

        return result;
    }

    /**
     * The listener is registered statically on LoginActivity before the launch, so a later call
     * replaces an earlier listener. NEW_TASK lets a non-activity context start the activity.
     */
    public static void startLogin(Context context, boolean isNew, LoginActivity.OnLoginStatusListener l) {
        if (context == null){
            throw new RuntimeException("context can not be null");
        }

        LoginActivity.setLoginStatusListener(l);
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("isNew", isNew);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Once the stored account is deleted, isLoginExpired returns true and getOttVipInfo fails with
     * ERROR_NOTLOGIN until a new account is saved.
     */
    public static void Logout(Context context) {
        if (context == null){
            throw new RuntimeException("context can not be null");
        }

        AccountDBHelper.getInstance(context).deleteAccount();

        VipLog.logInfo("TencentVideoVipMgr", " logout success !");
    }

    /**
     * Registers the charge listener statically on ChargeForMultiVIPActivity, then launches that
     * activity through startChargeActivity.
     */
    public static void startCharge(Context context,
                                   CHARGE_MONTH month,
                                   CHARGE_SCENES scene,
                                   int vipbid,
                                   String cid,
                                   ChargeForMultiVIPActivity.OnChargeStatusListener chargeStatusListener) {
        if (context == null){
            throw new RuntimeException("context can not be null");
        }

        ChargeForMultiVIPActivity.setChargeStatusListener(chargeStatusListener);
        startChargeActivity(context, month, scene, vipbid, cid);
    }

    /**
     * Returns the stored account, or null when none is stored; the access token is masked in the
     * debug log.
     */
    public static AccountBaseInfo getLoginUserBaseInfo(Context context) {
        if (context == null){
            throw new RuntimeException("context can not be null");
        }

        AccountBaseInfo userinfo = AccountDBHelper.getInstance(context).getAccountInfo();
        if (userinfo != null) {
            VipLog.logDebug("TencentVideoVipMgr", "getLoginUserBaseInfo: isExpired = " + userinfo.isExpired +
                    ", openId = " + userinfo.openId +
                    ", accessToken = " + (TextUtils.isEmpty(userinfo.accessToken) ? "" : "***") +
                    ", nick = " + userinfo.nick +
                    ", face = " + userinfo.face +
                    ", thirdAccountId = " + userinfo.thirdAccountId +
                    ", thirdAccountName = " + userinfo.thirdAccountName +
                    ", timestamp = " + userinfo.timestamp);
        } else {
            VipLog.logDebug("TencentVideoVipMgr", "getLoginUserBaseInfo: userinfo = null ");
        }

        return userinfo;
    }

    /**
     * Checks for a stored account first, then for a network connection; either failure is reported
     * synchronously and nothing is stored. Otherwise the listener is kept in vipInfoListener and
     * the request runs on a new thread, so success and server errors arrive on that thread.
     */
    public static void getOttVipInfo(Context context,
                                     final String source,
                                     final int vendor_platform,
                                     OnOttVipInfoListener infoListener){
        if (context == null){
            throw new RuntimeException("context can not be null");
        }

        final AccountBaseInfo info = AccountDBHelper.getInstance(context).getAccountInfo();
        if (info == null) {
            infoListener.OnOttVipInfoGetFail(ERROR_NOTLOGIN);
            return;
        } else if (!SdkUtils.isNetworkConnected(context)) {
            infoListener.OnOttVipInfoGetFail(NETWORK_ERROR);
            return;
        }

        vipInfoListener = infoListener;

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (true == isDebug()) {
                    VIP_INFO_URL = VIP_INFO_DEBUG_URL;
                }
                // Example with source 'tv' and vendor_platform 3:
                // base?tv_cgi_ver=2.0&access_token=…&openid=…&oauth_consumer_key=<app
                // id>&pf=qzone&source=tv&vendor_platform=3.
                StringBuilder vipUrl = new StringBuilder(VIP_INFO_URL);
                vipUrl.append("tv_cgi_ver=2.0");
                vipUrl.append("&access_token=" + info.accessToken);
                vipUrl.append("&openid=" + info.openId);
                vipUrl.append("&oauth_consumer_key=" + UrlConstants.getAppId());
                vipUrl.append("&pf=qzone");
                vipUrl.append("&source=" + source);
                vipUrl.append("&vendor_platform=" + vendor_platform);

                String url = vipUrl.toString();
                // The token is masked in the log by replacing its exact parameter text.
                Log.d("TencentVideoVipMgr", "vipUrl :" + url.replace("&access_token=" + info.accessToken, "&access_token=***"));
                String json = SdkUtils.fetchUrl(url);

                parseVipInfoJson(json, appContext);
            }
        }).start();
    }

    /**
     * Needs no stored account: only connectivity is checked before the worker thread starts, and
     * the listener is handed to the parser instead of being stored.
     */
    public static void getOttIdByCid(Context context,
                                         final String source,
                                         final int vendor_platform,
                                         final String cid,
                                         final OnVideoOttIdListener videoOttIdListener) {

        if (context == null){
            throw new RuntimeException("context can not be null");
        }

        if (!SdkUtils.isNetworkConnected(context)) {
            videoOttIdListener.OnVideoOttIdGetFail(NETWORK_ERROR);
            Log.i("TencentVideoVipMgr", "getVideoPayStatus fail: network error");
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The base already ends in '?', so the first parameter starts with '&'. For cid
                // 'abc' this gives base?&source=…&vendor_platform=…&cid=abc.
                StringBuilder cidBidsUrl = new StringBuilder(CID_BIDS_URL);
                cidBidsUrl.append("&source=" + source);
                cidBidsUrl.append("&vendor_platform=" + vendor_platform);
                cidBidsUrl.append("&cid=" + cid);
                String url = cidBidsUrl.toString();
                Log.d("TencentVideoVipMgr", "cidBidsUrl :" + url);
                String json = SdkUtils.fetchUrl(url);
                parseVideoOttIdJson(json, appContext, videoOttIdListener);
            }
        }).start();
    }

    /**
     * Connectivity is checked before the arguments, so with no network the result is NETWORK_ERROR
     * even when token or openId is empty.
     */
    public static void authRefreshToken(final Context context,
                                        final String openId,
                                        final String token,
                                        final OnAuthRefreshTokenListener listener) {
        if (context == null){
            throw new RuntimeException("context can not be null");
        }

        if (!SdkUtils.isNetworkConnected(context)) {
            listener.OnAuthRefreshTokenFail(NETWORK_ERROR);
            Log.i("TencentVideoVipMgr", "isTokenExpired: TOKEN NULL");
            return;
        }

        if (token == null || openId == null || token.isEmpty() || openId.isEmpty()) {
            listener.OnAuthRefreshTokenFail(ERROR_TOKEN_NULL);
            Log.i("TencentVideoVipMgr", "authRefreshToken: Fail NOTLOGIN");
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // An empty result from AuthTokenHelper is reported as NETWORK_ERROR. A non-empty
                // token equal to the old one counts as success and leaves storage untouched.
                String newToken = AuthTokenHelper.refreshToken(context, openId, token);
                if (!TextUtils.isEmpty(newToken)) {
                    if (!token.equals(newToken)) {
                        VipLog.logInfo("TencentVideoVipMgr", "token is refreshed");

                        // When the token has changed, the stored account gets the new token,
                        // isExpired '0' and a fresh timestamp, which restarts the 85-day window.
                        // If no account is stored, the caller still gets success.
                        AccountBaseInfo info = AccountDBHelper.getInstance(context).getAccountInfo();
                        if (info != null) {
                            info.accessToken = newToken;
                            info.isExpired = "0";
                            info.timestamp = System.currentTimeMillis();
                            AccountDBHelper.getInstance(context).saveAccount(info);
                        }
                    }

                    listener.OnAuthRefreshTokenSuc(newToken);
                    Log.i("TencentVideoVipMgr", "authRefreshToken: Suc");
                } else {
                    listener.OnAuthRefreshTokenFail(NETWORK_ERROR);
                    Log.i("TencentVideoVipMgr", "authRefreshToken: Fail NETWORK_ERROR");
                }
            }
        }).start();
    }

    /**
     * No stored account counts as expired. Otherwise only the string '1' written by
     * ExpiryCheckTask means expired, and any other value returns false.
     */
    public static boolean isLoginExpired(Context context) {
        if (context == null){
            throw new RuntimeException("context can not be null");
        }

        AccountBaseInfo info = AccountDBHelper.getInstance(context).getAccountInfo();
        if (info == null) {
            Log.i("TencentVideoVipMgr", "isLoginExpired: userinfo = null ");
            return true;
        } else {
            Log.i("TencentVideoVipMgr", "isLoginExpired: " + info.isExpired);
            return info.isExpired.equals("1");
        }
    }

    /**
     * Checks run in the same order as authRefreshToken: network first, then an empty token. The
     * server check runs on a new thread, and its boolean arrives through OnTokenExpiredSuc on that
     * thread; the stored account is not updated.
     */
    public static void isTokenExpired(final Context context,
                                      final String token,
                                      final OnTokenExpiredListener listener) {
        if (context == null){
            throw new RuntimeException("context can not be null");
        }

        if (!SdkUtils.isNetworkConnected(context)) {
            listener.OnTokenExpiredFail(NETWORK_ERROR);
            VipLog.logInfo("TencentVideoVipMgr", "isTokenExpired fail: network error");
            return;
        }

        if (token == null || token.isEmpty()) {
            listener.OnTokenExpiredFail(ERROR_TOKEN_NULL);
            VipLog.logInfo("TencentVideoVipMgr", "isTokenExpired: TOKEN NULL");
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isExpired = AuthTokenHelper.isTokenExpired(context, token);
                Log.i("TencentVideoVipMgr", "isTokenExpired: " + isExpired);
                listener.OnTokenExpiredSuc(isExpired);
            }
        }).start();
    }

    /**
     * Maps enums to the numeric extras by ordinal. CHARGE_MONTH_THREE has ordinal 1, fails the
     * first test, matches the second and yields 3; any month other than ONE or THREE yields 12.
     * CHARGE_FROM_CH yields 200 and every other scene 201. vipbid and cid are passed through
     * unchanged.
     */
    public static void startChargeActivity(Context context, CHARGE_MONTH month, CHARGE_SCENES scene, int vipbid, String cid) {
        if (context == null){
            throw new RuntimeException("context can not be null");
        }

        Intent intent = new Intent(context, ChargeForMultiVIPActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int valueOfMonth = (month.ordinal() == CHARGE_MONTH.CHARGE_MONTH_ONE.ordinal()) ? CHARGE_MONTH_ONE : (
                (month.ordinal() == CHARGE_MONTH.CHARGE_MONTH_THREE.ordinal()) ? CHARGE_MONTH_THREE : CHARGE_MONTH_TWELVE);
        intent.putExtra("month", valueOfMonth);
        int valueOfScene = (scene.ordinal() == CHARGE_SCENES.CHARGE_FROM_CH.ordinal()) ? CHARGE_FROM_CH : CHARGE_FROM_BTN;
        intent.putExtra("from", valueOfScene);
        intent.putExtra("vipbid", vipbid);
        intent.putExtra("cid", cid);
        context.startActivity(intent);
    }

    /**
     * Expects {ret, need_bids}. ret 0 delivers need_bids as an int array, e.g. [1,3] becomes
     * {1,3}. Any other ret gives CID_ERROR, and a non-JSON body or a missing key gives
     * ERROR_INTERFACE through the JSONException branch.
     */
    private static boolean parseVideoOttIdJson(String json, Context context, OnVideoOttIdListener listener) {
        try {
            VipLog.logInfo("TencentVideoVipMgr", "parseOttVideoInfo: " + json);
            JSONObject jsonObj = new JSONObject(json);
            int ret = jsonObj.getInt("ret");

            if (ret == 0) {
                JSONArray array = jsonObj.getJSONArray("need_bids");
                int len = array.length();
                int[] bids = new int[len];
                for (int i = 0; i < len; i++) {
                    // array.get returns Object, so the cast unboxes and needs an Integer element.
                    // A ClassCastException lands in the generic catch, which only logs, and no
                    // callback is made.
                    bids[i] = (int) array.get(i);
                }
                listener.OnVideoOttIdGetSuccess(bids);
                return true;
            }
            else {
                Log.i("TencentVideoVipMgr", "parseHBOVideoInfo url fail");
                listener.OnVideoOttIdGetFail(CID_ERROR);
            }
        } catch (JSONException e) {
            Log.e("TencentVideoVipMgr", "JSONException: " + e.getMessage());
            listener.OnVideoOttIdGetFail(ERROR_INTERFACE);
        } catch (Exception e) {
            Log.e("TencentVideoVipMgr", "Exception: " + e.getMessage());
        }
        return false;
    }

    /**
     * Expects {ret, vipInfos[]}, where each entry has vip_bid, vip, start and end. ret 0 yields
     * one OttVipInfo per entry in array order, with isLost left at 0. ret 100031 maps to
     * ERROR_NOPRIVILEGE and any other value to ERROR_INTERFACE. A missing field in any entry
     * throws JSONException, so the whole list is dropped and ERROR_INTERFACE is reported.
     */
    private static boolean parseVipInfoJson(String json, Context context) {
        try {
            VipLog.logInfo("TencentVideoVipMgr", "parseOttVipInfo: " + json);
            JSONObject jsonObj = new JSONObject(json);
            int ret = jsonObj.getInt("ret");

            if (ret == 0) {
                JSONArray array = jsonObj.getJSONArray("vipInfos");
                int len = array.length();
                ArrayList<OttVipInfo> infoList = new ArrayList<OttVipInfo>(len);
                for (int i = 0; i < len; i++) {
                    JSONObject obj = array.getJSONObject(i);
                    OttVipInfo ottVipInfo = new OttVipInfo();
                    ottVipInfo.vipBid = obj.getInt("vip_bid");
                    ottVipInfo.isVip = obj.getInt("vip");
                    ottVipInfo.startTime = obj.getLong("start");
                    ottVipInfo.endTime = obj.getLong("end");

                    infoList.add(ottVipInfo);
                }

                vipInfoListener.OnOttVipInfoGetSuccess(infoList);

                return true;
            }
            else if(100031 == jsonObj.getInt("ret")) {
                Log.e("TencentVideoVipMgr", "parseHBOVipInfo url fail");
                vipInfoListener.OnOttVipInfoGetFail(ERROR_NOPRIVILEGE);
            }
            else {
                vipInfoListener.OnOttVipInfoGetFail(ERROR_INTERFACE);
            }
        } catch (JSONException e) {
            Log.e("TencentVideoVipMgr", "JSONException: " + e.getMessage());
            vipInfoListener.OnOttVipInfoGetFail(ERROR_INTERFACE);
        } catch (Exception e) {
            Log.e("TencentVideoVipMgr", "Exception: " + e.getMessage());
        }
        return false;
    }

    /**
     * Logging is switched from isDebug(), which returns true, so this always passes true to
     * VipLog.setLogEnabled.
     */
    public static void setServerEnv(UrlConstants.SERVER_ENV serverEnv) {
        UrlConstants.setServerEnv(serverEnv);
        VipLog.setLogEnabled(TencentVideoVipMgr.isDebug());
        Log.i("TencentVideoVipMgr", "setServerEnv: mSverEnv is " + UrlConstants.mSverEnv);
    }

    /**
     * Returns a local constant true on every call, which is why getOttVipInfo switches to the
     * debug URL.
     */
    public static boolean isDebug() {
        Boolean isDebug = true;
        Log.i("TencentVideoVipMgr", "isDebug: " + isDebug);
        return isDebug;
    }

    /**
     * The null checks are only logged here; the view is built by the LoginViewUtils singleton, and
     * destroyLoginQrcodeView is the matching teardown call on that same singleton.
     */
    public static View createLoginQrcodeView(Context context, OnLoginViewEventListener listener) {
        Log.i("TencentVideoVipMgr", "### getLoginQrcodeView context is null[" + (context == null) + "], listener is null[" + (listener == null) + "]");
        return LoginViewUtils.getInstance().getLoginQrcodeView(context, listener);
    }

    public static void destroyLoginQrcodeView() {
        Log.i("TencentVideoVipMgr", "### destroyLoginQrcodeView ");
        LoginViewUtils.getInstance().destroyLoginQrcodeView();
    }

    /**
     * Only compared by ordinal in startChargeActivity; a value added here falls through to 12
     * months.
     */
    public enum CHARGE_MONTH {
        CHARGE_MONTH_ONE,
        CHARGE_MONTH_THREE,
        CHARGE_MONTH_TWELVE
    }
    
    /**
     * A scene added here falls through to CHARGE_FROM_BTN (201) in startChargeActivity.
     */
    public enum CHARGE_SCENES {
        CHARGE_FROM_CH,
        CHARGE_FROM_BTN,
    }
}
