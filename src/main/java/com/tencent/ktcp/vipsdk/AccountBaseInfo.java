package com.tencent.ktcp.vipsdk;

public class AccountBaseInfo {
	// for internal
	public String isExpired;
	/**
	 * Every login handler in these files sets this to the save time in milliseconds and sets
	 * isExpired to "0".
	 */
	public long timestamp;

	// account info
	public String openId;
	public String accessToken;
	public String nick;
	public String face;

	// account type
	public String thirdAccountId;
	public String thirdAccountName;
}
