/*
 * Records each SDK callback it receives as one text line in a queue, so tests can compare exact
 * strings in arrival order. A test passes one instance as every listener kind it needs, calls an
 * SDK method, then reads the result with next. next waits for callbacks that come from worker
 * threads, and isEmpty shows that nothing further has arrived.
 */
package com.tencent.ktcp.vipsdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Listens as an app would and keeps each callback as one line, in the order they came. */
class Recorder implements LoginActivity.OnLoginStatusListener,
        ChargeForMultiVIPActivity.OnChargeStatusListener,
        TencentVideoVipMgr.OnLoginViewEventListener,
        TencentVideoVipMgr.OnOttVipInfoListener,
        TencentVideoVipMgr.OnVideoOttIdListener,
        TencentVideoVipMgr.OnAuthRefreshTokenListener,
        TencentVideoVipMgr.OnTokenExpiredListener {
    /**
     * A blocking queue is used because network callbacks are added on other threads while the test
     * thread reads.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    /** The next callback, waiting for those that come on a worker thread; null if none came. */
    String next() throws InterruptedException {
        // Returns null if no callback comes within ten seconds, so a test that expects a line
        // fails instead of hanging.
        return events.poll(10, TimeUnit.SECONDS);
    }

    boolean isEmpty() {
        // Does not wait: only callbacks already queued count, so this shows that none has arrived
        // so far.
        return events.isEmpty();
    }

    private void add(String event) {
        events.add(event);
    }

    @Override public void OnLoginSuccess(AccountBaseInfo accountInfo) { add("OnLoginSuccess " + accountInfo.openId); }
    @Override public void OnLoginFail(int code) { add("OnLoginFail " + code); }
    @Override public void OnRegist() { add("OnRegist"); }

    @Override public void OnChargeSuccess(ChargeOrder chargeOrder) { add("OnChargeSuccess " + chargeOrder.orderMonth); }
    @Override public void OnChargeFail(int code) { add("OnChargeFail " + code); }
    @Override public void OnLogin() { add("OnLogin"); }
    @Override public void OnTry() { add("OnTry"); }
    @Override public void OnPlay() { add("OnPlay"); }

    @Override public void OnLoginViewGetQrcodeSuccess() { add("OnLoginViewGetQrcodeSuccess"); }
    @Override public void OnLoginViewGetQrcodeFail() { add("OnLoginViewGetQrcodeFail"); }
    @Override public void OnLoginViewLoginSuccess() { add("OnLoginViewLoginSuccess"); }
    @Override public void OnLoginViewLoginFail() { add("OnLoginViewLoginFail"); }

    /**
     * Writes each kind as bid/isVip/start/end in list order. For example, an unpaid kind 3 and a
     * paid kind 5 give "OnOttVipInfoGetSuccess 3/0/0/0 5/1/1700000000/1800000000".
     */
    @Override public void OnOttVipInfoGetSuccess(ArrayList<OttVipInfo> list) {
        StringBuilder sb = new StringBuilder("OnOttVipInfoGetSuccess");
        for (OttVipInfo info : list) {
            sb.append(' ').append(info.vipBid).append('/').append(info.isVip)
                    .append('/').append(info.startTime).append('/').append(info.endTime);
        }
        add(sb.toString());
    }
    @Override public void OnOttVipInfoGetFail(int errorCode) { add("OnOttVipInfoGetFail " + errorCode); }

    /**
     * Arrays.toString gives the form "[3, 7]" that tests compare against.
     */
    @Override public void OnVideoOttIdGetSuccess(int[] bids) { add("OnVideoOttIdGetSuccess " + Arrays.toString(bids)); }
    @Override public void OnVideoOttIdGetFail(int errorCode) { add("OnVideoOttIdGetFail " + errorCode); }

    @Override public void OnAuthRefreshTokenSuc(String newToken) { add("OnAuthRefreshTokenSuc " + newToken); }
    @Override public void OnAuthRefreshTokenFail(int errorCode) { add("OnAuthRefreshTokenFail " + errorCode); }

    @Override public void OnTokenExpiredSuc(boolean isExpired) { add("OnTokenExpiredSuc " + isExpired); }
    @Override public void OnTokenExpiredFail(int errorCode) { add("OnTokenExpiredFail " + errorCode); }
}
