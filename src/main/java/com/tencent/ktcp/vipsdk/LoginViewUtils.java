/*
 * Builds a standalone WebView that shows the QR-code login page and returns it to the caller to
 * place. getLoginQrcodeView replaces any previous view, wires two JavaScript bridges and keeps
 * navigation to the configured domain. It then loads a login URL that is built once and cached in
 * a static field. The page calls the inner bridge: notify reports QR-code load results and login
 * failures, and onlogin saves the account and reports success. The view, socket factory and
 * listener are shared singleton or static state, so this API keeps one login view active at a
 * time. destroyLoginQrcodeView releases it.
 */
package com.tencent.ktcp.vipsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class LoginViewUtils
{
    /**
     * Created lazily by getInstance, with no locking.
     */
    private static LoginViewUtils instance = null;

    private LoginViewUtils()
    {
    }

    /**
     * Static, so these hold the single active view and its socket bridge across calls.
     */
    private static WebSocketFactory webSocketFactory = null;
    private static WebView qrcodeView = null;

    /**
     * Cached full login URL. Once built, every later view reuses it.
     */
    private static String qrcodeUrl = null;
    /**
     * Evaluated once when the class is loaded, using the domain configured at that moment.
     */
    private final static String qrcodeUrlBase = "https://" + UrlConstants.getDomain() + "/i-tvbin/pay/tpl?proj=pay&page=skyworth_tvlogin";

    /**
     * Instance field of the singleton. It is cleared when the view is destroyed, and every
     * callback path checks it for null.
     */
    private TencentVideoVipMgr.OnLoginViewEventListener eventListener = null;

    public static LoginViewUtils getInstance()
    {
        if (instance == null)
        {
            instance = new LoginViewUtils();
        }

        return instance;
    }

    @SuppressLint("SetJavaScriptEnabled")
	public WebView getLoginQrcodeView(Context context, TencentVideoVipMgr.OnLoginViewEventListener listener)
    {
        VipLog.logDebug("LoginViewUtils", "### getLoginQrcodeView.");

        // Returns null without touching the current view when either argument is missing.
        if (context == null || listener == null)
        {
            Log.e("LoginViewUtils", "### getLoginQrcodeView context or listener null.");
            return null;
        }

        // Destroy runs before the new listener is stored, because destroying clears eventListener.
        if (qrcodeView != null)
        {
            this.destroyLoginQrcodeView();
        }

        eventListener = listener;

        WebView webView = new WebView(context);

        // init
        webView.setBackgroundColor(Color.TRANSPARENT);

        // settings
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Pages are loaded without the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // The page reaches the inner bridge under the name OpenTV and the socket factory under
        // WebSocketFactory.
        webView.addJavascriptInterface(new QQLiveTVImpl(), "OpenTV");

        webSocketFactory = new WebSocketFactory(webView);
        webView.addJavascriptInterface(webSocketFactory, "WebSocketFactory");

        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // the page sees the native bridges, so only the SDK's own pages load here
                if (url.startsWith("https://" + UrlConstants.getDomain() + "/"))
                {
                    view.loadUrl(url);
                }
                // Returning true in every case cancels the WebView's own navigation, so URLs
                // outside the domain are simply dropped.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                VipLog.logInfo("LoginViewUtils", "### onPageLoadStarted");
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                VipLog.logInfo("LoginViewUtils", "### onPageLoadFinished");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                // A load error is reported to the listener as a QR-code failure.
                super.onReceivedError(view, errorCode, description, failingUrl);
                VipLog.logError("LoginViewUtils", "### onPageLoadReceivedError errorCode = " + errorCode + ", description = " + description + ", failingUrl = "
                                + failingUrl);
                if (eventListener != null)
                {
                    eventListener.OnLoginViewGetQrcodeFail();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                VipLog.logError("LoginViewUtils", "### onPageLoadReceivedSslError error = " + error);
                if (handler != null)
                {
                    // Cancelling refuses the page on a certificate error, and the listener is then
                    // told of a QR-code failure.
                    handler.cancel();
                }
                if (eventListener != null)
                {
                    eventListener.OnLoginViewGetQrcodeFail();
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                super.onProgressChanged(view, newProgress);
                // Focus is requested again on every progress update.
                view.requestFocus();
            }
        });

        // the login url is built once and reused afterwards
        String realUrl = "";
        if (qrcodeUrl != null && qrcodeUrl.length() > 0)
        {
            VipLog.logInfo("LoginViewUtils", "### makeUrl: " + qrcodeUrl);
            realUrl = qrcodeUrl;
        }
        else
        {
            StringBuffer sb = new StringBuffer(qrcodeUrlBase);

            // The result is the base followed by
            // &tvid=<guid>&not_tx_tv=<flag>&appver=1.4.1&bid=31001&from=100&appid=<id>&Q-UA=PT%3D<pt>%26CHID%3D10009.
            // Here %3D and %26 are the URL-encoded = and &.
            sb.append("&tvid=").append(SdkUtils.getGuid(TencentVideoVipMgr.getContext()));

            sb.append("&not_tx_tv=").append(UrlConstants.getIsTxTV());

            sb.append("&appver=1.4.1&bid=31001&from=100");

            sb.append("&appid=").append(UrlConstants.getAppId());

            sb.append("&Q-UA=PT%3D").append(UrlConstants.getPt()).append("%26CHID%3D10009");

            // Kept in the static cache, so later views reuse it even if the guid, flag or app id
            // values change.
            qrcodeUrl = sb.toString();

            VipLog.logInfo("LoginViewUtils", "### makeUrl1: " + qrcodeUrl);
            realUrl = qrcodeUrl;
        }
        webView.loadUrl(realUrl);

        // Kept as the active view so that a later call or destroyLoginQrcodeView can release it.
        qrcodeView = webView;

        return qrcodeView;
    }

    public void destroyLoginQrcodeView()
    {
        if (qrcodeView != null)
        {
            VipLog.logDebug("LoginViewUtils", "### destroyLoginQrcodeView.");
            // The listener is cleared as well, so page callbacks that arrive after destruction
            // reach no one.
            qrcodeView.removeAllViews();
            qrcodeView.destroy();
            qrcodeView = null;
            eventListener = null;
        }

        // The socket is closed even when no view was active.
        if (webSocketFactory != null)
        {
            webSocketFactory.closeSocket();
        }
    }

    public class QQLiveTVImpl
    {
        private QQLiveTVImpl()
        {
        }

        @JavascriptInterface
        public void notify(int cmd, int code, String msg, String msgEx)
        {
            VipLog.logInfo("LoginViewUtils", "notify cmd:" + cmd + ", code:" + code);
            VipLog.logInfo("LoginViewUtils", "notify msg:" + msg + ", msgEx:" + msgEx);

            // Only the scan and login commands are handled. Any other cmd or code is only logged.
            switch (cmd)
            {
                // \u53D6\u7801
                case WebBaseActivity.NOTIFY_CMD_TYPE_SCAN:
                {
                    if (WebBaseActivity.NOTIFY_CODE_TYPE_QRCODE_LOAD_SUCCESS == code)
                    {
                        if (eventListener != null)
                        {
                            eventListener.OnLoginViewGetQrcodeSuccess();
                        }
                    }
                    else if (WebBaseActivity.NOTIFY_CODE_TYPE_QRCODE_LOAD_FAILED == code)
                    {
                        if (eventListener != null)
                        {
                            eventListener.OnLoginViewGetQrcodeFail();
                        }
                    }
                }
                    break;
                // \u767B\u9646\u7ED3\u679C
                case WebBaseActivity.NOTIFY_CMD_TYPE_LOGIN:
                {
                    // Login success is ignored here. Success is reported from onlogin, after the
                    // account is saved.
                    if (WebBaseActivity.NOTIFY_CODE_TYPE_LOGIN_SUCCESS == code)
                    {
                        // \u4E0D\u505A\u5904\u7406
                    }
                    else if (WebBaseActivity.NOTIFY_CODE_TYPE_LOGIN_FAILED == code)
                    {
                        if (eventListener != null)
                        {
                            eventListener.OnLoginViewLoginFail();
                        }
                    }
                }
                    break;
            }
        }

        @JavascriptInterface
        public void onlogin(String nick, String face, String openId, String accessToken, int loginMode, String thirdAccountId, String thirdAccountName)
        {
            Log.i("LoginViewUtils", "### onlogin");
            VipLog.logDebug("LoginViewUtils", "onlogin.face=" + face + ", nick = " + nick + ", openid = " + openId + ", token = ***" + ", loginMode = "
                            + loginMode + ", thdAccountName = " + thirdAccountName + ", thdAccountId = " + thirdAccountId);

            // Only an empty openId is rejected. An empty nick is accepted here, unlike in
            // LoginActivity.
            if (TextUtils.isEmpty(openId))
            {
                Log.e("LoginViewUtils", "### openid empty");
                if (eventListener != null)
                {
                    eventListener.OnLoginViewLoginFail();
                }
            }
            else
            {
                // \u4FDD\u5B58\u767B\u9646\u4FE1\u606F
                AccountBaseInfo accountInfo = new AccountBaseInfo();

                // Saved as not expired and stamped with the current time, using the manager's
                // stored context.
                accountInfo.isExpired = "0";
                accountInfo.timestamp = System.currentTimeMillis();
                accountInfo.openId = openId;
                accountInfo.accessToken = accessToken;
                accountInfo.nick = nick;
                accountInfo.face = face;
                accountInfo.thirdAccountId = thirdAccountId;
                accountInfo.thirdAccountName = thirdAccountName;

                AccountDBHelper.getInstance(TencentVideoVipMgr.getContext()).saveAccount(accountInfo);
                if (eventListener != null)
                {
                    eventListener.OnLoginViewLoginSuccess();
                }
            }
        }

        @JavascriptInterface
        public void log(String message)
        {
            // Empty messages are dropped.
            if (!TextUtils.isEmpty(message))
            {
                VipLog.logInfo("LoginViewUtils", message);
            }
        }

        @JavascriptInterface
        public void showLoading()
        {
            // Only logs. No progress UI is shown for this view.
            VipLog.logInfo("LoginViewUtils", "showLoading");
        }

        @JavascriptInterface
        public void hideLoading()
        {
            VipLog.logInfo("LoginViewUtils", "hideLoading");
        }
    }
}
