/*
 * Drives the SDK's login and payment screens and its embedded QR-code login view under
 * Robolectric. It checks the address each page loads, which links the web views follow, and which
 * listener callbacks follow each page action. The SDK only requests a screen, so open takes the
 * started intent and builds that activity. The test then fetches the object registered on the web
 * view as the "OpenTV" JavaScript interface and calls its methods as the page script would, and a
 * Recorder collects the callbacks in order.
 */
package com.tencent.ktcp.vipsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The login and pay screens and the embedded login view; the test plays the page through "OpenTV". */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Recorder events = new Recorder();

    @Before
    public void setUp() {
        TencentVideoVipMgr.initSdk(app, "app1", "guid1", "PT1", "video.test", "0");
        // Logging out after initSdk starts each test with no stored login, which the pay screen's
        // state 1 and the null account check rely on.
        TencentVideoVipMgr.Logout(app);
    }

    /** Opens the screen that the SDK's last startLogin or startCharge asked for. */
    static <T extends WebBaseActivity> T open(Application app, Class<T> screen) {
        // Robolectric hands out each started intent once, so repeated calls see successive
        // startLogin or startCharge requests. setup then runs the activity through create, start
        // and resume with that intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String pageUrl(WebBaseActivity screen) {
        return shadowOf(screen.webView).getLastLoadedUrl();
    }

    private static WebBaseActivity page(WebBaseActivity screen) {
        // The object registered as "OpenTV" is cast to WebBaseActivity, so the shared page methods
        // can be called on either screen.
        return (WebBaseActivity) shadowOf(screen.webView).getJavascriptInterface("OpenTV");
    }

    @Test
    public void loginScreenLoadsTheQrcodePageAndStoresTheLogin() throws Exception {
        TencentVideoVipMgr.startLogin(app, false, events);
        LoginActivity screen = open(app, LoginActivity.class);
        String url = pageUrl(screen);
        assertTrue(url, url.startsWith("https://video.test/i-tvbin/tpl?proj=newpay&page=qrcode-login&"));
        // Q-UA carries the PT value URL-encoded: PT=PT1 becomes PT%3DPT1.
        for (String param : new String[] {"&appid=app1", "&tvid=guid1", "&not_tx_tv=0", "&width=", "&height=", "&Q-UA=PT%3DPT1"}) {
            assertTrue(url, url.contains(param));
        }

        // A successful login call from the page reports the openid, closes the screen and stores
        // the account with its token.
        page(screen).onlogin("nick1", "face1", "open1", "token1", 1, "", "");
        assertEquals("OnLoginSuccess open1", events.next());
        assertTrue(screen.isFinishing());
        assertEquals("token1", TencentVideoVipMgr.getLoginUserBaseInfo(app).accessToken);
    }

    @Test
    public void newLoginScreenLoadsTheKukaiPage() {
        TencentVideoVipMgr.startLogin(app, true, events);
        String url = pageUrl(open(app, LoginActivity.class));
        assertTrue(url, url.startsWith("https://video.test/i-tvbin/tpl?proj=kukai&page=kukai-login&"));
    }

    @Test
    public void screensAndTheEmbeddedViewFollowLinksOnlyToTheSdksOwnPages() {
        TencentVideoVipMgr.startLogin(app, false, events);
        WebView screenView = open(app, LoginActivity.class).webView;
        WebView embeddedView = (WebView) TencentVideoVipMgr.createLoginQrcodeView(app, events);
        for (WebView view : new WebView[] {screenView, embeddedView}) {
            String loaded = shadowOf(view).getLastLoadedUrl();
            // A link to another host is refused: true means the web view does not load it, and the
            // last loaded address stays the same.
            assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://other.example/page"));
            assertEquals(loaded, shadowOf(view).getLastLoadedUrl());

            // A page on the SDK's own domain is loaded into the same view.
            String ownPage = "https://" + UrlConstants.getDomain() + "/i-tvbin/tpl?proj=newpay&page=next";
            shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, ownPage);
            assertEquals(ownPage, shadowOf(view).getLastLoadedUrl());
        }
    }

    @Test
    public void loginScreenReportsRegistAndBack() throws Exception {
        TencentVideoVipMgr.startLogin(app, false, events);
        LoginActivity screen = open(app, LoginActivity.class);
        page(screen).onRegist();
        assertEquals("OnRegist", events.next());

        // A second screen is opened for the back case; pressing back reports OnLoginFail with code
        // 133 and closes the screen.
        TencentVideoVipMgr.startLogin(app, false, events);
        screen = open(app, LoginActivity.class);
        screen.onBackPressed();
        assertEquals("OnLoginFail 133", events.next());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void failedPageLoadShowsTheErrorTexts() {
        TencentVideoVipMgr.startLogin(app, false, events);
        LoginActivity screen = open(app, LoginActivity.class);
        assertEquals(View.GONE, screen.errorText.getVisibility());

        WebView webView = screen.webView;
        // Reports a load failure with error code -2 for the page's own address; idle then runs any
        // tasks queued on the main looper before the checks.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", pageUrl(screen));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.errorText.getVisibility());
        assertEquals(View.VISIBLE, screen.errorExtraText.getVisibility());
        assertFalse(screen.errorText.getText().toString().isEmpty());
        // On failure the web view is hidden but keeps its layout space, because it is INVISIBLE
        // rather than GONE.
        assertEquals(View.INVISIBLE, webView.getVisibility());
    }

    @Test
    public void chargeScreenLoadsThePayPageAndReportsThePayment() throws Exception {
        TencentVideoVipMgr.startCharge(app, TencentVideoVipMgr.CHARGE_MONTH.CHARGE_MONTH_THREE,
                TencentVideoVipMgr.CHARGE_SCENES.CHARGE_FROM_CH, 5, "cid5", events);
        ChargeForMultiVIPActivity screen = open(app, ChargeForMultiVIPActivity.class);
        String url = pageUrl(screen);
        assertTrue(url, url.startsWith("https://video.test/i-tvbin/pay/tpl?proj=pay&page=pay&"));
        // CHARGE_MONTH_THREE appears as month=3 and CHARGE_FROM_CH as from=200. The surrounding
        // "&" signs stop longer values, such as vipbid=50, from matching.
        for (String param : new String[] {"&vipbid=5&", "&month=3&", "&cid=cid5&", "&from=200&"}) {
            assertTrue(url, url.contains(param));
        }

        // With no stored login the page's user info reports state 1; after the page logs in it
        // reports state 0 with that nick and openid.
        assertEquals(1, new JSONObject(page(screen).getUserInfo()).getInt("state"));
        page(screen).onlogin("nick2", "face2", "open2", "token2", 1, "", "");
        // On the pay screen a login is reported as OnLogin, and the screen stays open for payment.
        assertEquals("OnLogin", events.next());
        assertFalse(screen.isFinishing());
        JSONObject user = new JSONObject(page(screen).getUserInfo());
        assertEquals(0, user.getInt("state"));
        assertEquals("nick2", user.getString("nick"));
        assertEquals("open2", user.getString("openid"));

        // onPay's second argument, 12, comes back as the order's month count, and the screen
        // closes with no further callback.
        page(screen).onPay("open2", 12, 5);
        assertEquals("OnChargeSuccess 12", events.next());
        assertTrue(screen.isFinishing());
        assertTrue(events.isEmpty());
    }

    @Test
    public void chargeScreenClosesWhenTheLoginPageComesBackAfterLogin() throws Exception {
        TencentVideoVipMgr.startCharge(app, TencentVideoVipMgr.CHARGE_MONTH.CHARGE_MONTH_ONE,
                TencentVideoVipMgr.CHARGE_SCENES.CHARGE_FROM_BTN, 5, "cid5", events);
        ChargeForMultiVIPActivity screen = open(app, ChargeForMultiVIPActivity.class);
        String loginPage = "https://video.test/i-tvbin/tpl?proj=newpay&page=qrcode-login";
        // The login page starting before any login leaves the screen open; the same page starting
        // again after a login closes it with OnChargeFail 114.
        shadowOf(screen.webView).getWebViewClient().onPageStarted(screen.webView, loginPage, null);
        assertFalse(screen.isFinishing());

        page(screen).onlogin("nick2", "face2", "open2", "token2", 1, "", "");
        assertEquals("OnLogin", events.next());
        shadowOf(screen.webView).getWebViewClient().onPageStarted(screen.webView, loginPage, null);
        assertTrue(screen.isFinishing());
        assertEquals("OnChargeFail 114", events.next());
    }

    @Test
    public void chargeCancelledWithoutPayingFails() throws Exception {
        TencentVideoVipMgr.startCharge(app, TencentVideoVipMgr.CHARGE_MONTH.CHARGE_MONTH_ONE,
                TencentVideoVipMgr.CHARGE_SCENES.CHARGE_FROM_BTN, 5, "cid5", events);
        ChargeForMultiVIPActivity screen = open(app, ChargeForMultiVIPActivity.class);
        // Cancelling without a payment reports the same code 114 and closes the screen.
        page(screen).cancel();
        assertEquals("OnChargeFail 114", events.next());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void embeddedLoginViewReportsThePageEvents() throws Exception {
        WebView view = (WebView) TencentVideoVipMgr.createLoginQrcodeView(app, events);
        String url = shadowOf(view).getLastLoadedUrl();
        // The embedded view loads a page on the current domain under the pay path, unlike the
        // login screen's path.
        assertTrue(url, url.startsWith("https://" + UrlConstants.getDomain() + "/i-tvbin/pay/tpl?proj=pay&page="));
        LoginViewUtils.QQLiveTVImpl page = (LoginViewUtils.QQLiveTVImpl) shadowOf(view).getJavascriptInterface("OpenTV");

        // notify maps type and code to callbacks: 1/1001 means the QR code loaded, 1/1002 that it
        // failed, and 2/2002 that the login failed.
        page.notify(1, 1001, "", "");
        assertEquals("OnLoginViewGetQrcodeSuccess", events.next());
        page.notify(1, 1002, "", "");
        assertEquals("OnLoginViewGetQrcodeFail", events.next());
        page.notify(2, 2002, "", "");
        assertEquals("OnLoginViewLoginFail", events.next());
        // A login call with an empty openid counts as a failed login and stores nothing.
        page.onlogin("nick3", "face3", "", "token3", 1, "", "");
        assertEquals("OnLoginViewLoginFail", events.next());
        assertNull(TencentVideoVipMgr.getLoginUserBaseInfo(app));
        page.onlogin("nick3", "face3", "open3", "token3", 1, "", "");
        assertEquals("OnLoginViewLoginSuccess", events.next());
        assertEquals("open3", TencentVideoVipMgr.getLoginUserBaseInfo(app).openId);

        // After destroy the view is destroyed and its interface no longer reports, so a later
        // notify queues no callback.
        TencentVideoVipMgr.destroyLoginQrcodeView();
        assertTrue(shadowOf(view).wasDestroyCalled());
        page.notify(1, 1001, "", "");
        assertTrue(events.isEmpty());
    }
}
