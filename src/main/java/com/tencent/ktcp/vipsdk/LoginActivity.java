/*
 * Shows the web login page in a screen and reports the outcome through one static listener.
 * setupData reads the isNew extra, and buildUrl uses it to choose between two login pages.
 * buildUrl then adds the device id, TV flag and screen size. The activity serves as the page's
 * JavaScript bridge. onlogin saves the account and finishes on success. Back, an empty nick or a
 * finishing screen report a failure code, and onRegist reports registration and closes.
 */
package com.tencent.ktcp.vipsdk;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

/**
 * 腾讯视频登录界面
 */
public class LoginActivity extends WebBaseActivity
{
    /**
     * buildUrl overwrites all three with the configured domain and app id before they are used.
     */
    private String loginUrlParams = "&appver=1&bid=31001&appid=YOUR_APP_ID";
    private String kukaiUrl = "http://portal.example/i-tvbin/tpl?proj=kukai&page=";
    private String newPayUrl = "http://portal.example/i-tvbin/tpl?proj=newpay&page=";
    // \u767B\u5F55UrlPage
    public static String kukaiLoginPage = "kukai-login";                                            // \u767B\u5F55UrlPage
    public static String qrcodeLoginPage = "qrcode-login";
    private String loginUrl = qrcodeLoginPage + newPayUrl + loginUrlParams;                      // \u767B\u5F55Url
    /**
     * Static and shared by every instance. Set it with setLoginStatusListener before the page can
     * call back.
     */
    private static OnLoginStatusListener loginStatusListener = null;
    private boolean isNew;

    // \u767B\u5F55\u63A5\u53E3\u56DE\u8C03
    public interface OnLoginStatusListener
    {
        public void OnLoginSuccess(AccountBaseInfo accountInfo);
        public void OnLoginFail(int code);
        public void OnRegist();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void setupData()
    {
        isNew = getIntent().getBooleanExtra("isNew", false);
    }

    @Override
    protected String buildUrl()
    {
        newPayUrl = "https://" + UrlConstants.getDomain() + "/i-tvbin/tpl?proj=newpay&page=";
        kukaiUrl = "https://" + UrlConstants.getDomain() + "/i-tvbin/tpl?proj=kukai&page=";
        loginUrlParams = "&appver=1&bid=31001&appid=" + UrlConstants.getAppId();
        // When isNew is true the URL uses the kukai project with page kukai-login. When false it
        // uses the newpay project with page qrcode-login. Both are followed by appver, bid and
        // appid.
        if (isNew)
        {
            loginUrl = kukaiUrl + kukaiLoginPage + loginUrlParams;
        }
        else
        {
            loginUrl = newPayUrl + qrcodeLoginPage + loginUrlParams;
        }
        String realUrl = loginUrl;

        // The guid, TV flag and the inherited screen size are appended after the page parameters.
        realUrl += "&tvid=" + SdkUtils.getGuid(appContext);

        realUrl += "&not_tx_tv=" + UrlConstants.getIsTxTV();

        realUrl += "&width=" + screenWidth + "&height=" + screenHeight;

        Log.d("LoginActivity", "makeUrl: " + realUrl);

        return realUrl;
    }

    @Override
    public void onBackPressed()
    {
        // Cancel is reported before the default back handling closes the screen. It is not
        // reported when the screen is already finishing.
        if (!isFinishing() && loginStatusListener != null)
        {
            loginStatusListener.OnLoginFail(TencentVideoVipMgr.LOGIN_CANCLE);
        }

        super.onBackPressed();
    }

    @Override
    protected Object createJsBridge()
    {
        return this;
    }

    @Override
    protected void onPageLoaded(String pageUrl)
    {

    }

    // JS APIs
    @Override
    @JavascriptInterface
    public void onlogin(String nick, String face, String openId, String accessToken, int loginMode, String thirdAccountId, String thirdAccountName)
    {
        VipLog.logDebug("LoginActivity", "onlogin.face=" + face + ", nick = " + nick + ", openid = " + openId + ", token = ***"
                        + ", loginMode = " + loginMode + ", thdAccountName = " + thirdAccountName + ", thdAccountId = " + thirdAccountId);

        // An empty nick counts as bad user info only when a listener is set. With no listener the
        // login goes on and is saved.
        if (TextUtils.isEmpty(nick) && loginStatusListener != null)
        {
            VipLog.logError("LoginActivity", "------------------onlogin, nick is EMPTY!!!");
            loginStatusListener.OnLoginFail(TencentVideoVipMgr.LOGIN_FAIL_USERINFO_ERORR);
            return;
        }

        guid = accessToken;

        // A finishing screen does not save the account and reports the activity-finished failure
        // instead.
        if (!isFinishing())
        {
            AccountBaseInfo accountInfo = new AccountBaseInfo();

            accountInfo.isExpired = "0";
            accountInfo.timestamp = System.currentTimeMillis();
            accountInfo.openId = openId;
            accountInfo.accessToken = accessToken;
            accountInfo.nick = nick;
            accountInfo.face = face;
            accountInfo.thirdAccountId = thirdAccountId;
            accountInfo.thirdAccountName = thirdAccountName;

            // Saved before the success callback and before the screen closes.
            AccountDBHelper.getInstance(appContext).saveAccount(accountInfo);
            if (loginStatusListener != null)
            {
                loginStatusListener.OnLoginSuccess(accountInfo);
            }
            finish();
        }
        else
        {
            VipLog.logDebug("LoginActivity", "login activity finished.onlogin.openid=" + openId);
            if (loginStatusListener != null)
            {
                loginStatusListener.OnLoginFail(TencentVideoVipMgr.LOGIN_FAIL_ACTIVITY_FINISH);
            }
        }
    }

    @Override
    @JavascriptInterface
    public void onRegist()
    {
        VipLog.logDebug("LoginActivity", "onRegist called");
        // Registration is reported and the screen closes without any account being saved.
        if (loginStatusListener != null)
        {
            loginStatusListener.OnRegist();
        }
        finish();
    }

    @Override
    @JavascriptInterface
    public void showLoading()
    {
        VipLog.logInfo("LoginActivity", "showLoading");
        showProgressAsync();
    }

    @Override
    @JavascriptInterface
    public void hideLoading()
    {
        VipLog.logInfo("LoginActivity", "hideLoading");
        hideProgressAsync();
    }

    /**
     * Replaces any earlier listener. Passing null silences every callback.
     */
    public static void setLoginStatusListener(OnLoginStatusListener listener)
    {
        loginStatusListener = listener;
    }
}
