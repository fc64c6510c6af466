/*
 * Checks the SDK's setup rules under Robolectric. It covers which initSdk arguments are required
 * and how its values and the server environment shape the login page address. It also checks when
 * setAccountInfo stores a login and when Logout removes it, and how the age of a saved login
 * affects isLoginExpired after initSdk. Each test starts logged out, and the login page address is
 * read through the ScreensTest helpers.
 */
package com.tencent.ktcp.vipsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkSetupTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TencentVideoVipMgr.Logout(app);
    }

    /**
     * nick and face are derived from the openid, so a stored copy can be checked field by field.
     */
    static AccountBaseInfo account(String openId, String token) {
        AccountBaseInfo info = new AccountBaseInfo();
        info.openId = openId;
        info.accessToken = token;
        info.nick = "nick-" + openId;
        info.face = "face-" + openId;
        return info;
    }

    /** The address of the login page that startLogin opens. */
    private String loginPageUrl() {
        // A null listener is passed because only the loaded address matters here.
        TencentVideoVipMgr.startLogin(app, false, null);
        return ScreensTest.pageUrl(ScreensTest.open(app, LoginActivity.class));
    }

    @Test
    public void initSdkNeedsAppidPtAndDomainAndItsValuesReachThePages() {
        assertThrows(RuntimeException.class, () -> TencentVideoVipMgr.initSdk(app, "", "g", "PT", "video.test", "0"));
        assertThrows(RuntimeException.class, () -> TencentVideoVipMgr.initSdk(app, "app1", "g", "", "video.test", "0"));
        assertThrows(RuntimeException.class, () -> TencentVideoVipMgr.initSdk(app, "app1", "g", "PT", "", "0"));

        // The guid becomes tvid and the last argument becomes not_tx_tv; Q-UA is the final
        // parameter, hence the endsWith check.
        assertTrue(TencentVideoVipMgr.initSdk(app, "app7", "guid7", "PT7", "seven.test", "1"));
        String url = loginPageUrl();
        assertTrue(url, url.startsWith("https://seven.test/"));
        assertTrue(url, url.contains("&appid=app7&"));
        assertTrue(url, url.contains("&tvid=guid7&"));
        assertTrue(url, url.contains("&not_tx_tv=1&"));
        assertTrue(url, url.endsWith("&Q-UA=PT%3DPT7"));

        // The test environment puts "1." before the domain, so seven.test becomes 1.seven.test.
        // The finally block sets release again, so later tests see the plain domain.
        TencentVideoVipMgr.setServerEnv(UrlConstants.SERVER_ENV.SERVER_ENV_TEST);
        try {
            assertTrue(loginPageUrl().startsWith("https://1.seven.test/"));
        } finally {
            TencentVideoVipMgr.setServerEnv(UrlConstants.SERVER_ENV.SERVER_ENV_RELEASE);
        }
    }

    @Test
    public void accountIsStoredOnlyWithTokenAndLogoutRemovesIt() {
        // An empty token makes setAccountInfo return false and store nothing.
        assertFalse(TencentVideoVipMgr.setAccountInfo(app, account("open1", "")));
        assertNull(TencentVideoVipMgr.getLoginUserBaseInfo(app));

        assertTrue(TencentVideoVipMgr.setAccountInfo(app, account("open1", "token1")));
        AccountBaseInfo stored = TencentVideoVipMgr.getLoginUserBaseInfo(app);
        assertEquals("open1", stored.openId);
        assertEquals("token1", stored.accessToken);
        assertEquals("nick-open1", stored.nick);
        assertEquals("face-open1", stored.face);
        assertFalse(TencentVideoVipMgr.isLoginExpired(app));

        TencentVideoVipMgr.Logout(app);
        assertNull(TencentVideoVipMgr.getLoginUserBaseInfo(app));
    }

    private void initSdkWithLoginSavedDaysAgo(int days) {
        AccountBaseInfo info = account("open1", "token1");
        info.isExpired = "0";
        // 24L makes the product a long: 86 days is 7,430,400,000 ms, beyond the int maximum of
        // 2,147,483,647.
        info.timestamp = System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;
        // Writes the login straight to the account database with isExpired "0" and the shifted
        // timestamp, before initSdk runs.
        AccountDBHelper.getInstance(app).saveAccount(info);
        TencentVideoVipMgr.initSdk(app, "app1", "guid1", "PT1", "video.test", "0");
    }

    @Test
    public void loginOlderThan85DaysReadsExpiredAfterInitSdk() {
        // With no stored login, isLoginExpired reports true.
        assertTrue(TencentVideoVipMgr.isLoginExpired(app));
        // After initSdk, a login saved 84 days ago reads as not expired and one saved 86 days ago
        // reads as expired.
        initSdkWithLoginSavedDaysAgo(84);
        assertFalse(TencentVideoVipMgr.isLoginExpired(app));
        initSdkWithLoginSavedDaysAgo(86);
        assertTrue(TencentVideoVipMgr.isLoginExpired(app));
    }
}
