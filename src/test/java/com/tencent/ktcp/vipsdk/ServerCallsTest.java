/*
 * Runs the SDK's four server calls (VIP info, VIP kinds by cid, token refresh and token check)
 * against the local HTTP server from MembershipServerStandIn, which redirects the SDK's request
 * addresses to itself when started. Each test gets a fresh server holding login open1/token1 with
 * kinds 3 and 5, and the SDK stores the same account. Each call therefore succeeds unless the test
 * breaks one side. Results arrive through a Recorder and are compared as text.
 */
package com.tencent.ktcp.vipsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The four network calls, against the stand-in membership server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Recorder events = new Recorder();
    private MembershipServerStandIn server;

    @Before
    public void setUp() throws Exception {
        TencentVideoVipMgr.initSdk(app, "app1", "guid1", "PT1", "video.test", "0");
        server = MembershipServerStandIn.start();
        // Starting the server rewrites the SDK's addresses to its own free port.
        server.addLogin("open1", "token1", 3, 5);
        TencentVideoVipMgr.setAccountInfo(app, SdkSetupTest.account("open1", "token1"));
    }

    @After
    public void tearDown() {
        // Stopping frees the port; the next test's server takes a new port and rewrites the
        // addresses again.
        server.stop();
    }

    @Test
    public void vipInfoListsTheKindsOfTheStoredLogin() throws Exception {
        server.markPaid("open1", 5, 1700000000L, 1800000000L);
        TencentVideoVipMgr.getOttVipInfo(app, "src", 1, events);
        // Kinds come back in the order they were added: 3 unpaid as 0/0/0, and 5 paid with the
        // marked times.
        assertEquals("OnOttVipInfoGetSuccess 3/0/0/0 5/1/1700000000/1800000000", events.next());
    }

    @Test
    public void vipInfoFailsWithoutLoginNetworkOrKnownToken() throws Exception {
        // The server rejects the stale token with ret 100031, which the SDK reports as
        // ERROR_NOPRIVILEGE.
        TencentVideoVipMgr.setAccountInfo(app, SdkSetupTest.account("open1", "stale"));
        TencentVideoVipMgr.getOttVipInfo(app, "src", 1, events);
        assertEquals("OnOttVipInfoGetFail " + TencentVideoVipMgr.ERROR_NOPRIVILEGE, events.next());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TencentVideoVipMgr.getOttVipInfo(app, "src", 1, events);
        assertEquals("OnOttVipInfoGetFail " + TencentVideoVipMgr.NETWORK_ERROR, events.next());

        // With no network and also no login, the result is ERROR_NOTLOGIN.
        TencentVideoVipMgr.Logout(app);
        TencentVideoVipMgr.getOttVipInfo(app, "src", 1, events);
        assertEquals("OnOttVipInfoGetFail " + TencentVideoVipMgr.ERROR_NOTLOGIN, events.next());
    }

    @Test
    public void cidGivesTheVipKindsItNeeds() throws Exception {
        server.addCid("cid1", 3, 7);
        TencentVideoVipMgr.getOttIdByCid(app, "src", 1, "cid1", events);
        assertEquals("OnVideoOttIdGetSuccess [3, 7]", events.next());
        TencentVideoVipMgr.getOttIdByCid(app, "src", 1, "cid2", events);
        // An unknown cid gets ret 1 from the server, which the SDK reports as CID_ERROR.
        assertEquals("OnVideoOttIdGetFail " + TencentVideoVipMgr.CID_ERROR, events.next());
    }

    @Test
    public void refreshReplacesTheStoredTokenAndOnlyTheNewOneIsValid() throws Exception {
        // This fresh server has refreshed nothing yet, so the new token is token1-r1. It replaces
        // token1 both in the server and in the stored account.
        TencentVideoVipMgr.authRefreshToken(app, "open1", "token1", events);
        String event = events.next();
        assertTrue(event, event.startsWith("OnAuthRefreshTokenSuc "));
        String newToken = event.substring("OnAuthRefreshTokenSuc ".length());
        assertNotEquals("token1", newToken);
        assertEquals(newToken, TencentVideoVipMgr.getLoginUserBaseInfo(app).accessToken);

        TencentVideoVipMgr.isTokenExpired(app, newToken, events);
        assertEquals("OnTokenExpiredSuc false", events.next());
        // The check looks the token up among the current ones: the new token is found (not
        // expired), but token1 no longer is (expired).
        TencentVideoVipMgr.isTokenExpired(app, "token1", events);
        assertEquals("OnTokenExpiredSuc true", events.next());

        // The server refuses a second refresh with the replaced token1, and the SDK reports this
        // as NETWORK_ERROR.
        TencentVideoVipMgr.authRefreshToken(app, "open1", "token1", events);
        assertEquals("OnAuthRefreshTokenFail " + TencentVideoVipMgr.NETWORK_ERROR, events.next());
    }

    @Test
    public void emptyTokenIsRefused() throws Exception {
        // An empty token gives ERROR_TOKEN_NULL for both the refresh and the check.
        TencentVideoVipMgr.authRefreshToken(app, "open1", "", events);
        assertEquals("OnAuthRefreshTokenFail " + TencentVideoVipMgr.ERROR_TOKEN_NULL, events.next());
        TencentVideoVipMgr.isTokenExpired(app, "", events);
        assertEquals("OnTokenExpiredFail " + TencentVideoVipMgr.ERROR_TOKEN_NULL, events.next());
    }
}
