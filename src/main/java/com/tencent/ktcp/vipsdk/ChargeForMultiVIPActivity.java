/*
 * Hosts the web VIP purchase page in a screen and reports its outcome through one static listener.
 * Intent extras read in setupData feed buildUrl, which adds device, account, timing and client
 * parameters to the pay page address. The activity is also the page's JavaScript bridge, so the
 * page drives the flow. onlogin stores the account and sets the logged-in flag, and onPay and Play
 * mark the purchase done. The other exits shown here all call finish, which reports a failure
 * unless a purchase was marked.
 */
package com.tencent.ktcp.vipsdk;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 腾讯视频充值界面
 */
public class ChargeForMultiVIPActivity extends WebBaseActivity {

	private String openId = "";
	private String accessToken = "";
	private String tvksey = "";
	/**
	 * Static, so every instance shares it and it outlives each activity. It must be set through
	 * setChargeStatusListener before the page calls back, or the callbacks are skipped.
	 */
	private static OnChargeStatusListener chargeStatusListener = null;
	/**
	 * Only onPay and Play set this. finish reads it to decide whether to report a failure.
	 */
	private Boolean paid = false;
	/**
	 * Never reassigned, so every unpaid finish reports this cancel code.
	 */
	private int failCode = TencentVideoVipMgr.CHARGE_FAIL_CANCLE;

	/**
	 * 充值接口回调
	 */
	public interface OnChargeStatusListener {
		public void OnChargeSuccess(ChargeOrder chargeOrder);

		public void OnChargeFail(int code);
		
		public void OnLogin();

		public void OnTry();
		
		public void OnPlay();
	}

	private int vipBid;
	private int month;
	private String cid;
	private String vid;
	private int from;

	/**
	 * Values for the from extra. The play-button value is used when the extra is absent.
	 */
	public static final int CHARGE_FROM_CH_LIST_OPEN = 200;
	public static final int CHARGE_FROM_PLAY_BTN = 201;

	private String payUrl = "http://portal.example/i-tvbin/pay/tpl?proj=pay&page=pay";
	private String payUrlParams = "&appver=1&bid=31001&appid=YOUR_APP_ID";

	// intent param key
	public static final String INTENT_PARAM_KEY_CID = "cid";
	public static final String INTENT_PARAM_KEY_VID = "vid";
	public static final String INTENT_PARAM_KEY_MONTH = "month";
	public static final String INTENT_PARAM_KEY_FROM = "from";
	public static final String INTENT_PARAM_KEY_VIP_BID = "vipbid";
	public static final String INTENT_PARAM_KEY_CHARGE_TYPE = "charge_type";
	public static final String INTENT_PARAM_KEY_URL = "web_url";
	public static final String INTENT_PARAM_KEY_ACTIVITY_ID = "activity_id";
	
	/**
	 * Set at the end of onlogin. onPageLoadStarted uses it to close the screen when the page
	 * returns to the QR login page.
	 */
	private boolean loggedIn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A screen recreated from saved state is closed right away, and its finish also sends the
		// unpaid failure to the listener.
		if (savedInstanceState != null) {
			finish();
		}
		
		loadingHideEnabled = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void setupData() {
		// If extras are missing, vipbid falls back to 0, month to one month and from to the
		// play-button value. A missing cid or vid stays null and appears as the text null in the
		// URL.
		vipBid = getIntent().getIntExtra(INTENT_PARAM_KEY_VIP_BID, 0);
		month = getIntent().getIntExtra(INTENT_PARAM_KEY_MONTH, TencentVideoVipMgr.CHARGE_MONTH_ONE);
		cid = getIntent().getStringExtra(INTENT_PARAM_KEY_CID);
		vid = getIntent().getStringExtra(INTENT_PARAM_KEY_VID);
		from = getIntent().getIntExtra(INTENT_PARAM_KEY_FROM,
				CHARGE_FROM_PLAY_BTN);

		Log.d("ChargeForMultiVIPActivity",
				"initData, getIntent param: \n \t mVipBid =" + vipBid + "\n \t mMonth = "
						+ month + "\n \t mCid = " + cid + "\n \t mVid = " + vid
						+ "\n \t mFrom = " + from);
	}

	@Override
	protected String buildUrl() {
		String url = null;

		// Domain and app id are read again on each call, replacing the field defaults.
		payUrl = "https://" + UrlConstants.getDomain() + "/i-tvbin/pay/tpl?proj=pay&page=pay";
		payUrlParams = "&appver=1&bid=31001&appid=" + UrlConstants.getAppId();

		url = payUrl + payUrlParams;
		// Only -1 leaves vipbid empty. Any other value is written, so the default 0 gives
		// &vipbid=0 and 3 gives &vipbid=3.
		if (vipBid != -1)
			url += "&vipbid=" + vipBid;
		else
			url += "&vipbid=";
		url += "&month=" + month + "&vid=" + vid + "&cid=" + cid + "&from="
				+ from;

		// openid and access_token come from the fields that onlogin fills. ftime is the current
		// epoch milliseconds, so each built URL differs.
		url += "&tvid=" + deviceId + "&openid=" + openId + "&access_token="
				+ accessToken + "&ftime=" + System.currentTimeMillis()
				+ "&tvksey=" + tvksey;
		url += "&Q-UA=" + SdkUtils.getQua(this, true);
		// Only the log masks the token, by replacing the exact access_token pair. The returned URL
		// keeps the token.
		VipLog.logDebug("ChargeForMultiVIPActivity", "makeUrl: "
				+ url.replace("&access_token=" + accessToken, "&access_token=***"));
		return url;
	}

	@Override
	protected Object createJsBridge() {
		return this;
	}

	@Override
	public void finish() {
		// A purchase marked by onPay or Play suppresses the failure callback. cancel, finishPage,
		// the back-key interception and the login-page check all end here and report failCode.
		if (!paid && chargeStatusListener != null) {
			chargeStatusListener.OnChargeFail(failCode);
		}
		super.finish();
	}

	@Override
	protected void onPageLoaded(String pageUrl) {
		if (TextUtils.isEmpty(pageUrl)) {
			return;
		}
	}
	
	// 登录完成后，若又回到登录页，直接finish
	@Override
	protected void onPageLoadStarted(String pageUrl) {
		boolean isLoginPageUrl = false;
		// Applies only after onlogin has run, so the first visit to the login page loads normally.
		if (loggedIn && 
			pageUrl != null && 
			pageUrl.indexOf(UrlConstants.LOGIN_QRCODE_PAGE) != -1) {
			isLoginPageUrl = true;
		}
		
		if (isLoginPageUrl) {
			VipLog.logInfo("ChargeForMultiVIPActivity", "back to LOGIN page when logoined");
			finish();
		}
	}
	
	// 需要对TICKET页和ERROR页做屏蔽返回键操作，直接finish
	@Override
	protected boolean shouldInterceptBack() {
		// Returns true after closing on a ticket or error page. Returns false for any other page
		// or a null currentUrl.
		if (currentUrl != null &&
			(currentUrl.indexOf(UrlConstants.PAY_WITH_TICKET_PAGE) != -1 || currentUrl.indexOf(UrlConstants.PAY_ERROR_PAGE) != -1)) {
			VipLog.logInfo("ChargeForMultiVIPActivity", "onBackPressedEvent: TICKET or ERROR page!");
			finish();
			return true;
		}
		
		return false;
	}

	/*
	 * JS APIs
	 */

	@Override
	@JavascriptInterface
	public void onlogin(String nick, String face, String openId,
			String accessToken, int loginMode, String thirdAccountId,
			String thirdAccountName) {
		VipLog.logDebug("ChargeForMultiVIPActivity_JSAPI", "onlogin.face="
				+ face + ", nick = " + nick + ", openid = " + openId
				+ ", token = ***" + ", loginMode = " + loginMode
				+ ", thdAccountName = " + thirdAccountName
				+ ", thdAccountId = " + thirdAccountId);
		if (TextUtils.isEmpty(nick)) {
			VipLog.logError("ChargeForMultiVIPActivity_JSAPI",
					"------------------onlogin, nick is EMPTY!!!");
		}
		
		// Stored before the finishing check, so these fields change even when the account is not
		// saved.
		this.openId = openId;
		this.accessToken = accessToken;
		
		// A finishing activity skips saving the account and the OnLogin callback, but loggedIn is
		// still set below.
		if (!isFinishing()) {
			VipLog.logDebug("ChargeForMultiVIPActivity_JSAPI", "onlogin.openid=" + openId);

			AccountBaseInfo accountInfo = new AccountBaseInfo();
			// The account is marked not expired and stamped with the current time before it is
			// saved as the stored account.
			accountInfo.isExpired = "0";
			accountInfo.timestamp = System.currentTimeMillis();
			accountInfo.openId = openId;
			accountInfo.accessToken = accessToken;
			accountInfo.nick = nick;
			accountInfo.face = face;
			accountInfo.thirdAccountId = thirdAccountId;
			accountInfo.thirdAccountName = thirdAccountName;

			AccountDBHelper.getInstance(appContext).saveAccount(accountInfo);
			
			// 只是登录成功了，而不是充值成功，所以，不要finish这个Activity
			
			if (chargeStatusListener != null) {
				chargeStatusListener.OnLogin();
			}
		} else {
			VipLog.logDebug("ChargeForMultiVIPActivity", "login activity finished.onlogin.openid=" + openId);
		}
		
		// 登录后，无须刷新页面，只需要改成已经登录后的标志位即可，以去掉再次进入登录页后的返回键功能
		loggedIn = true;
	}


	@Override
	@JavascriptInterface
	public void onPay(String openId, int month, int vipbid) {
		VipLog.logInfo("ChargeForMultiVIPActivity_JSAPI", "onPay: openId = " + openId + ", month = " + month + ",vipbid="+vipbid);
		// Set before the callback and finish so that the finish override does not also report a
		// failure.
		paid = true;
		
		// Only the month is filled. orderNumber and orderMoney keep their default values.
		ChargeOrder chargeOrder = new ChargeOrder();		
		chargeOrder.orderMonth = month;
		
		if (chargeStatusListener != null) {
			chargeStatusListener.OnChargeSuccess(chargeOrder);
		}
		finish();
	}

	@Override
	@JavascriptInterface
	public String getUserInfo() {
		JSONObject o = new JSONObject();
		// When logged in, the result is state 0 plus nick, face, openid and token from the stored
		// account. Otherwise it is state 1 with a message.
		if (!TencentVideoVipMgr.isLoginExpired(appContext)) {
			AccountBaseInfo appAccountInfo = AccountDBHelper.getInstance(
					appContext).getAccountInfo();
			try {
				o.put("nick", appAccountInfo.nick);
				o.put("face", appAccountInfo.face);
				o.put("openid", appAccountInfo.openId);
				o.put("access_token", appAccountInfo.accessToken);
				o.put("state", 0);
			} catch (JSONException e) {
				Log.e("ChargeForMultiVIPActivity",
						"json exception: " + e.toString());
			}
		} else {
			try {
				o.put("msg", "未登录");
				o.put("state", 1);
			} catch (JSONException e) {
				VipLog.logError("ChargeForMultiVIPActivity",
						"json exception: " + e.toString());
			}
		}
		
		// The string is taken before the token is removed, so the page still receives the token
		// while the log below does not.
		String result = o.toString();

		// the token is left out of the log
		o.remove("access_token");
		VipLog.logDebug("ChargeForMultiVIPActivity", "getUserInfo: " + o.toString());
		return result;
	}

	@Override
	@JavascriptInterface
	public void Try() {
		VipLog.logInfo("ChargeForMultiVIPActivity_JSAPI", "try");
		if (chargeStatusListener != null) {
			chargeStatusListener.OnTry();
		}
	}

	@Override
	@JavascriptInterface
	public void Play(String tips) {
		VipLog.logInfo("ChargeForMultiVIPActivity_JSAPI", "Play: " + tips);
		// Counts as paid, so finishing after OnPlay sends no failure.
		paid = true;
		if (chargeStatusListener != null) {
			chargeStatusListener.OnPlay();
		}
		finish();
	}

	@Override
	@JavascriptInterface
	public void cancel() {
		VipLog.logInfo("ChargeForMultiVIPActivity_JSAPI", "cancel");
		finish();
	}

	@Override
	@JavascriptInterface
	public void showLoading() {
		VipLog.logInfo("ChargeForMultiVIPActivity_JSAPI", "showLoading");
		showProgressAsync();
	}

	@Override
	@JavascriptInterface
	public void hideLoading() {
		VipLog.logInfo("ChargeForMultiVIPActivity_JSAPI", "hideLoading");
		hideProgressAsync();
	}

	@Override
	@JavascriptInterface
	public void finishPage() {
		VipLog.logInfo("ChargeForMultiVIPActivity_JSAPI", "finishPage");
		finish();
	}

	@Override
	@JavascriptInterface
	public void onScan() {
		// Only logs. No listener is called.
		VipLog.logInfo("ChargeForMultiVIPActivity_JSAPI", "onScan");
	}
	
	/**
	 * Replaces any earlier listener. Passing null turns every callback off.
	 */
	public static void setChargeStatusListener(OnChargeStatusListener listener) {
		chargeStatusListener = listener;
	}
	
}
