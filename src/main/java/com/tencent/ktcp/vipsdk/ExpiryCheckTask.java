package com.tencent.ktcp.vipsdk;

import android.content.Context;

// marks the stored login as expired once it is older than the expiry period
class ExpiryCheckTask implements Runnable {
    private Context context;

    ExpiryCheckTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        AccountBaseInfo info = AccountDBHelper.getInstance(context).getAccountInfo();
        // Only accounts still marked "0" are checked, so an expired account is never saved again.
        if (info != null && info.isExpired.equals("0")) {
            // Both times are compared in whole seconds. Example: saved 86 days ago gives 7,430,400
            // s, which exceeds 7,344,000 s (85 days), so the account is flagged.
            if ((System.currentTimeMillis()/1000 - info.timestamp/1000) > TencentVideoVipMgr.LOGIN_EXPIRE_SECONDS) {
                info.isExpired = "1";
                AccountDBHelper.getInstance(context).saveAccount(info);
            }
        }
    }
}
