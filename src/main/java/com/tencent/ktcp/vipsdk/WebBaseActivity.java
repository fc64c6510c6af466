/*
 * Hosts a WebView page and gives its JavaScript native objects to call. onCreate stores the
 * context, dims the system bars, reads the screen size and calls initView. initView lets the
 * subclass prepare data and supply the page address, adds a Q-UA query parameter when it is
 * absent, loads the page, and registers the subclass bridge as "OpenTV" and a WebSocketFactory.
 * WebView callbacks show or hide a progress view, and load errors post a message to
 * messageHandler, which swaps the page for error texts. The long run of public methods at the end
 * only log their arguments and return empty strings, -1 or nothing.
 */
package com.tencent.ktcp.vipsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 支持与网页交互的基础Activity
 */
public abstract class WebBaseActivity extends Activity {
    private static final String LOG_TAG = "WebBaseActivity";
    private FrameLayout webviewContainer;
    protected WebView webView;
    /**
     * Created in initView around the same WebView, exposed to the page under its own name, and its
     * socket is closed in onDestroy.
     */
    protected WebSocketFactory webSocketFactory = null;//webscoket 工厂
    public static final String INTENT_PARAM_KEY_GUID = "guid";
    protected String guid = null;

    /**
     * Static, so it is shared by every instance; onCreate sets it before initView, which needs it
     * to resolve the layout by name.
     */
    protected static Context appContext;

    /**
     * Filled from SdkUtils.getGuid just before setupData runs, so subclasses can already use it
     * there and in buildUrl.
     */
    protected String deviceId;
    protected String url;//h5地址
    /**
     * Overwritten at every page start, including in-page navigation and back steps, so it tracks
     * the page being shown rather than the first url.
     */
    protected String currentUrl;
    /**
     * When a subclass sets this to false, neither the page-finished nor the 100% progress callback
     * hides the spinner, and the subclass must call hideProgress or hideProgressAsync itself.
     */
    protected boolean loadingHideEnabled = true;
    protected View progressBar;
    protected TextView errorText;

    protected TextView errorExtraText;

    public static final String CH_VERSION_PT = "CHIQ";

    protected String errorCommKey = "video_player_error_server_receiver_comm";


    /**
     * Placeholder sizes that hold only until initScreenSize replaces them with the real display
     * metrics in onCreate.
     */
    protected int screenWidth = 1080;
    protected int screenHeight = 1920;

    /**
     * Built while the activity is constructed on the main thread, so it runs on the main looper;
     * this is what lets error callbacks and the async progress helpers touch views safely. Only
     * what == 0 (page load error) is acted on.
     */
    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            if (m == null) {
                return;
            }

            int what = m.what;
            int errorCode = 0;
            switch (what) {

                case 0:

                    errorCode = m.arg1;
                    VipLog.logError(LOG_TAG,
                            "handleMessage errorCode = " + errorCode);
                    hideProgress();
                    if (null != errorText) {
                        errorText.setVisibility(View.VISIBLE);
                    }

                    if (null != errorExtraText) {
                        errorExtraText.setVisibility(View.VISIBLE);
                    }

                    // INVISIBLE rather than GONE keeps the WebView's layout space, so the error
                    // texts appear over an unchanged layout.
                    webView.setVisibility(View.INVISIBLE);

                    break;

                default:

                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VipLog.logInfo(LOG_TAG, "onCreate: " + System.currentTimeMillis());
        appContext = getBaseContext();

        // Low profile dims the status and navigation bars without hiding them.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE);

        // Screen size is read before initView so subclass code running inside setupData or
        // buildUrl sees real values.
        initScreenSize();
        initView();

    }


    protected void initScreenSize() {

        screenWidth = getScreenWidth(this);
        screenHeight = getScreenHeight(this);

    }



    @SuppressLint("SetJavaScriptEnabled")
    protected void initView() {
        // The layout is looked up by name at runtime; getIdentifier returns 0 if the name is not
        // found in this package, and setContentView then fails.
        setContentView(appContext.getResources().getIdentifier("layout_charge_activity", "layout", appContext.getPackageName()));

        webviewContainer = findViewById(ResourceUtils.getResourceId(this, "webview_container"));

        // The WebView is created in code rather than inflated, so onDetachedFromWindow can remove
        // it from the container and destroy it.
        webView = new WebView(this);
        webView.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        webviewContainer.addView(webView, layoutParams);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes every load go to the network, so the page always reflects the
        // current server state.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        progressBar = findViewById(ResourceUtils.getResourceId(this, "base_preparing_progress_bar"));
        errorText = findViewById(ResourceUtils.getResourceId(this, "base_error_text"));
        errorExtraText = findViewById(ResourceUtils.getResourceId(this, "base_error_extra_text"));

        // The spinner stays visible until the page finishes, progress reaches 100, or an error
        // arrives.
        showProgress();

        deviceId = SdkUtils.getGuid(appContext);

        // setupData must run before buildUrl, because the subclass builds the address from the
        // data it prepares here.
        setupData();

        url = buildUrl();
        // The parameter is added only when "Q-UA" is not already in the address, so it is never
        // duplicated; a null address skips this and is passed to loadUrl unchanged.
        if (url != null && -1 == url.indexOf("Q-UA")) {
            url += getQuaParam();
        }

        webView.loadUrl(url);

        // Page scripts reach the subclass bridge object through the global name "OpenTV".
        webView.addJavascriptInterface(createJsBridge(), "OpenTV");
        webSocketFactory = new WebSocketFactory(webView);

        webView.addJavascriptInterface(webSocketFactory, "WebSocketFactory");


        webView.setWebViewClient(new WebViewClient() {

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // the page sees the native bridges, so only the SDK's own pages load here
                if (url.startsWith("https://" + UrlConstants.getDomain() + "/")) {
                    view.loadUrl(url);
                }
                // Returning true cancels the WebView's own handling for every link; matching
                // addresses are then reloaded explicitly, and all others are silently dropped.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The hook runs before currentUrl is updated, so inside onPageLoadStarted
                // currentUrl still holds the previous page.
                onPageLoadStarted(url);

                currentUrl = url;

                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                if (loadingHideEnabled) {
                    hideProgress();
                }

                // Called after the spinner is hidden, so a subclass can show its own loading state
                // here without it being cleared.
                onPageLoaded(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                VipLog.logError(LOG_TAG, "errorCode = " + errorCode
                        + ", description = " + description + ", failingUrl = "
                        + failingUrl);

                // The error is handed to messageHandler as what 0 with the code in arg1, so the
                // view changes happen in handleMessage on the main looper.
                Message message = messageHandler.obtainMessage();
                message.what = 0;
                message.arg1 = errorCode;

                messageHandler.sendMessage(message);

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                VipLog.logError(LOG_TAG, "onReceivedSslError");
                // Cancelling rejects the certificate problem, so the page does not load over that
                // connection.
                handler.cancel();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Focus is requested on every progress step so remote-control key events go to the
                // page while it loads.
                view.requestFocus();
                // Progress may reach 100 before onPageFinished fires; hiding here too clears the
                // spinner at whichever comes first.
                if (newProgress >= 100 && loadingHideEnabled) {
                    hideProgress();
                }
            }
        });

    }

    /**
     * Child views are removed before destroy, and the field is nulled so onKeyDown falls back to
     * the default back handling afterwards.
     */
    public void onDetachedFromWindow() {
        VipLog.logDebug(LOG_TAG, "onDetachedFromWindow");
        super.onDetachedFromWindow();

        if (null != webView) {
            webView.removeAllViews();
            webView.destroy();
            webviewContainer.removeView(webView);
            webView = null;
        }

    }

    protected void onDestroy() {
        VipLog.logDebug(LOG_TAG, "onDestroy");
        // Null-checked because onDestroy can run without initView having created the factory.
        if (null != webSocketFactory) {
            webSocketFactory.closeSocket();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed only while the WebView has history. If shouldInterceptBack returns
        // true, the key is still consumed but no navigation happens. With no history, super
        // handles it, which normally finishes the activity.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                && (null != webView) && webView.canGoBack()) {

            if (!shouldInterceptBack()) {
                webView.goBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    protected abstract void setupData();

    protected abstract Object createJsBridge();

    protected abstract String buildUrl();

    protected String getQuaParam() {
        StringBuilder param = new StringBuilder();
        param.append("&").append("Q-UA").append("=");

        param.append("PT").append("%3D").append(UrlConstants.getPt());
        return param.toString();
    }

    protected void onPageLoaded(String aUrl) {

    }

    protected void onPageLoadStarted(String aUrl) {

    }

    protected boolean shouldInterceptBack() {
        return false;
    }

    /**
     * Posts to the main looper, so it works from any thread, such as JavaScript interface calls
     * that run off the UI thread.
     */
    protected void hideProgressAsync() {
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        });
    }

    /**
     * Same as hideProgressAsync but shows the spinner; posts run in the order they were queued.
     */
    protected void showProgressAsync() {
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                showProgress();
            }
        });
    }

    protected void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    protected void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }


    /**
     * Width in pixels from the given context's resources, which reflects the current orientation.
     */
    public static int getScreenWidth(Context appcontext) {
        DisplayMetrics dm = appcontext.getResources().getDisplayMetrics();

        return dm.widthPixels;
    }

    public static int getScreenHeight(Context appcontext) {
        DisplayMetrics dm = appcontext.getResources().getDisplayMetrics();

        return dm.heightPixels;
    }


    /**
     * Null or empty strings are ignored, so nothing blank is written to the log.
     */
    public void log(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        VipLog.logInfo(LOG_TAG, str);
    }

    /**
     * Default returns an empty string after logging; the overloads and callbacks that follow
     * behave the same way, logging only.
     */
    public String getUserInfo() {
        VipLog.logInfo(LOG_TAG, "getUserInfo");
        return "";
    }

    public void MsgBox(String txt, String button) {
        VipLog.logInfo(LOG_TAG, "MsgBox txt:" + txt + ", button:" + button);

    }

    public void showToast(String text) {
        VipLog.logInfo(LOG_TAG, "showToast text:" + text);

    }

    public void hideLoading() {
        VipLog.logInfo(LOG_TAG, "hideLoading");

    }

    public void showLoading() {
        VipLog.logInfo(LOG_TAG, "showLoading");

    }

    public void finishPage() {
        VipLog.logInfo(LOG_TAG, "finishPage");

    }

    public void closePage() {
        VipLog.logInfo(LOG_TAG, "closePage");

    }

    public void cancel() {
        VipLog.logInfo(LOG_TAG, "cancel");

    }

    public String getQUA() {
        VipLog.logInfo(LOG_TAG, "getQUA");
        return "";
    }

    public String getAppInfo() {
        VipLog.logInfo(LOG_TAG, "getAppInfo");
        return "";
    }

    public void onScan() {
        VipLog.logInfo(LOG_TAG, "onScan");

    }

    public void onlogin(String strnick, String strface, String openId,
                        String token, int loginMode, String thdAccountId,
                        String thdAccountName) {
        VipLog.logInfo(LOG_TAG, "onlogin nick:" + strnick + ", face:" + strface);
        VipLog.logInfo(LOG_TAG, "onlogin openid:" + openId);
        VipLog.logInfo(LOG_TAG, "onlogin loginMode:" + loginMode
                + ", thdAccountId:" + thdAccountId + ", thdAccountName"
                + thdAccountName);

    }

    public void onQuickLogin(String openId, int nLoginMode) {
        VipLog.logInfo(LOG_TAG, "onQuickLogin openId:" + openId
                + ", loginMode:" + nLoginMode);
    }

    /**
     * Returns -1 by default.
     */
    public int getWebkeyFlag() {
        VipLog.logInfo(LOG_TAG, "getWebkeyFlag");
        return -1;
    }

    public String getActiveAccounts(int iCount) {
        VipLog.logInfo(LOG_TAG, "getActiveAccounts count:" + iCount);
        return "";
    }

    public void onPay(String id, int fee) {
        VipLog.logInfo(LOG_TAG, "onPay openId:" + id + ", month:" + fee);

    }

    public void onPay(String id, int fee, int vipBid) {
        VipLog.logInfo(LOG_TAG, "onPay openId:" + id + ", month:" + fee
                + ", vipBid:" + vipBid);

    }

    public void Try() {
        VipLog.logInfo(LOG_TAG, "Try");

    }

    public void Play() {
        VipLog.logInfo(LOG_TAG, "Play");

    }

    public void Play(String tips) {
        VipLog.logInfo(LOG_TAG, "Play tips:" + tips);

    }

    public void intoVipChPage(int vipbid) {
        VipLog.logInfo(LOG_TAG, "intoVipChPage vipbid:" + vipbid);

    }

    public void startBgMusic() {
        VipLog.logInfo(LOG_TAG, "startBgMusic");

    }

    public void stopBgMusic() {
        VipLog.logInfo(LOG_TAG, "stopBgMusic");

    }

    public void startPlayer(String aid, String strName) {
        VipLog.logInfo(LOG_TAG, "startPlayer videoId:" + aid + ", videoTitle:"
                + strName);

    }

    public void startDetail(String cid) {
        VipLog.logInfo(LOG_TAG, "startDetail coverId:" + cid);

    }

    public void startBind(int accountType) {
        VipLog.logInfo(LOG_TAG, "startBind type:" + accountType);

    }

    public void h5PageReport(String eventType, String json) {
        VipLog.logInfo(LOG_TAG, "h5PageReport event:" + eventType
                + ", reportJson:" + json);

    }

    public void startLiveDetail(String pid) {
        VipLog.logInfo(LOG_TAG, "startLiveDetail pid:" + pid);

    }

    public void notifySyncFollowList() {
        VipLog.logInfo(LOG_TAG, "notifySyncFollowList");

    }

    public void startSportsMatchActivity(String competitionId, String matchId,
                                         String cateId, String vId) {
        VipLog.logInfo(LOG_TAG, "startSportsMatchActivity competitionID:"
                + competitionId + ", matchID:" + matchId);
        VipLog.logInfo(LOG_TAG, "startSportsMatchActivity cateID:" + cateId
                + ", vID:" + vId);

    }

    public void onBuy(String openId, String cid) {
        VipLog.logInfo(LOG_TAG, "onBuy openID:" + openId + ", cid:" + cid);

    }

    public void onBuyWithTicket(String openId, String cid) {
        VipLog.logInfo(LOG_TAG, "onBuyWithTicket openID:" + openId + ", cid:"
                + cid);

    }

    /**
     * Logs the three values and returns -1; nothing is written.
     */
    public int writePayInfo(String openId, int nType, String vipBid) {
        VipLog.logInfo(LOG_TAG, "writePayInfo openId:" + openId + ", month:"
                + nType + ", vipBids" + vipBid);
        return -1;
    }

    public void jumpAppPage(int iType, String sParam) {
        VipLog.logInfo(LOG_TAG, "jumpAppPage iType:" + iType + ", sParam:"
                + sParam);

    }

    public void startPay(int bidtype) {
        VipLog.logInfo(LOG_TAG, "startPay bidtype:" + bidtype);

    }

    public void onRegist() {
        VipLog.logInfo(LOG_TAG, "onRegist");

    }

    public static final int NOTIFY_CMD_TYPE_SCAN = 1;
    public static final int NOTIFY_CMD_TYPE_LOGIN = 2;
    public static final int NOTIFY_CMD_TYPE_BUY = 3;

    public static final int NOTIFY_CMD_TYPE_MESSAGE = 4;

    /**
     * The thousands digit of each code matches its command type: 1001–1004 go with scan (1),
     * 2001–2002 with login (2), 3001–3002 with buy (3), and 4001 with message (4).
     */
    public static final int NOTIFY_CODE_TYPE_QRCODE_LOAD_SUCCESS = 1001;
    public static final int NOTIFY_CODE_TYPE_QRCODE_LOAD_FAILED = 1002;
    public static final int NOTIFY_CODE_TYPE_QRCODE_SCAN_SUCCESS = 1003;
    public static final int NOTIFY_CODE_TYPE_QRCODE_SCAN_FAILED = 1004;
    public static final int NOTIFY_CODE_TYPE_LOGIN_SUCCESS = 2001;
    public static final int NOTIFY_CODE_TYPE_LOGIN_FAILED = 2002;
    public static final int NOTIFY_CODE_TYPE_BUY_SUCCESS = 3001;
    public static final int NOTIFY_CODE_TYPE_BUY_FAILED = 3002;
    public static final int NOTIFY_CODE_TYPE_MESSAGE_VIP_STATE = 4001;

    /**
     * Default only logs the command, code, message and extra text across three lines, and takes no
     * action.
     */
    public void notify(int cmd, int code, String msg, String extra) {
        VipLog.logInfo(LOG_TAG, "notify cmd:" + cmd + ", code:" + code);
        VipLog.logInfo(LOG_TAG, "notify msg:" + msg);

        VipLog.logInfo(LOG_TAG, "notify msgEx:" + extra);

    }

}
