/*
 * Walks through the app-side sequence of the SDK inside a Robolectric test. It starts a local HTTP
 * membership server holding one login, initialises the SDK, stores that login as the current
 * account, then asks for its VIP kinds and prints each one. The answer comes through a listener,
 * so a one-count latch keeps the test method running until the success or failure callback has
 * run.
 */
package com.example.vipapp;

import android.content.Context;

import com.tencent.ktcp.vipsdk.AccountBaseInfo;
import com.tencent.ktcp.vipsdk.MembershipServerStandIn;
import com.tencent.ktcp.vipsdk.OttVipInfo;
import com.tencent.ktcp.vipsdk.TencentVideoVipMgr;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The calling app's part, run under Robolectric against the stand-in membership server:
 * set up the SDK, store a login, ask for its VIP kinds and print them.
 * Run with: mvn -q test -Dtest=VipSdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class VipSdkExample {
    @Test
    public void printVipKinds() throws Exception {
        MembershipServerStandIn server = MembershipServerStandIn.start();
        // The server answers VIP queries only for this openid and token pair, so the account
        // stored below must match it; kinds 10 and 20 start unpaid.
        server.addLogin("exampleOpenId", "exampleToken", 10, 20);
        try {
            Context context = RuntimeEnvironment.getApplication();
            // initSdk throws if the app id, PT or domain is empty, as SdkSetupTest shows.
            TencentVideoVipMgr.initSdk(context, "exampleAppId", "exampleGuid", "EXAMPLE", "video.example.com", "0");

            AccountBaseInfo account = new AccountBaseInfo();
            account.openId = "exampleOpenId";
            account.accessToken = "exampleToken";
            account.nick = "Example User";
            TencentVideoVipMgr.setAccountInfo(context, account);

            // Both callbacks count down, so the wait ends on either result or after ten seconds.
            final CountDownLatch answered = new CountDownLatch(1);
            TencentVideoVipMgr.getOttVipInfo(context, "example", 1, new TencentVideoVipMgr.OnOttVipInfoListener() {
                @Override
                public void OnOttVipInfoGetSuccess(ArrayList<OttVipInfo> ottVipInfolist) {
                    for (OttVipInfo info : ottVipInfolist) {
                        System.out.println("VIP kind: bid=" + info.vipBid + " vip=" + info.isVip
                                + " start=" + info.startTime + " end=" + info.endTime);
                    }
                    answered.countDown();
                }

                @Override
                public void OnOttVipInfoGetFail(int errorCode) {
                    System.out.println("getOttVipInfo failed: error " + errorCode);
                    answered.countDown();
                }
            });
            answered.await(10, TimeUnit.SECONDS);
        } finally {
            // Stops the server even when a step above throws.
            server.stop();
        }
    }
}
