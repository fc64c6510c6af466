/*
 * Collects device and app helpers for the SDK: a device GUID, a query string (QUA) that describes
 * app version, screen, OS and hardware, a once-loaded asset config, a network check and a plain
 * HTTP GET. System properties are read by reflection on android.os.SystemProperties. Most results
 * are cached in static fields after the first successful computation, so later calls return the
 * same value without reading the device again. No cache here is ever reset.
 */
package com.tencent.ktcp.vipsdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class SdkUtils {

	private static final String TAG = SdkUtils.class.getSimpleName();

	public static String GUID_URL = "https://tv.service.example/pivos-tvbin/auth/get_guid?";

	private static String model = "";
	private static String board = "";
	private static String device = "";
	private static String quaPhone = "";

	/**
	 * Last GUID resolved by getGuid; it is public and static, so every caller shares it.
	 */
	public static String sysGuid = "";

	/**
	 * QUA caches for the encoded and plain forms, each filled separately by makeQua; an empty
	 * value means that form has not been built yet.
	 */
	private static String cachedQuaEncoded = "";
	private static String cachedQua = "";

	/**
	 * URL-encoded Build values, filled lazily; if a value is still empty, its getter tries again
	 * on the next call.
	 */
	private static String encodedDevice = "";
	private static String encodedModel = "";
	private static String encodedBoard = "";

	/**
	 * Config loaded once by loadConfig; the object is kept even when loading failed, so a failed
	 * load is not retried.
	 */
	private static Properties properties = null;

	/**
	 * Delegates to whatever default verifier HttpsURLConnection has at the moment of each check.
	 */
	public static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};

	/**
	 * commit writes synchronously; getGuid reads this same file and key as its fallback.
	 */
	public static void saveGuid(Context context, String guid) {
		context.getSharedPreferences("PREFS_GUID", Context.MODE_PRIVATE)
				.edit().putString("guid", guid).commit();
	}

	/**
	 * Resolves in order: the GUID system property, then the saved preference, then the fixed
	 * default. A null context returns the default at once. If reflection throws, sysGuid keeps
	 * whatever value an earlier call left in it.
	 */
	public static String getGuid(Context context) {
		String guidDefault = "0479373800E081E13FE902611A3D43CF";
		if (null == context) return guidDefault;

		try {
			// SystemProperties is not public SDK API, so it is looked up reflectively.
			Class<?> mClassType = Class.forName("android.os.SystemProperties");
			Method mGetMethod = mClassType.getDeclaredMethod("get",
					String.class, String.class);
			sysGuid = (String) mGetMethod.invoke(mClassType,
					"persist.sys.tencent.guid", "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(TextUtils.isEmpty(sysGuid))
			sysGuid = context.getSharedPreferences("PREFS_GUID", Context.MODE_PRIVATE)
					.getString("guid", guidDefault);

		return sysGuid;
	}

	/**
	 * Each form is built once and then served from its own cache, so a plain call does not fill
	 * the encoded cache and the reverse also holds; PR is always VIPSDK.
	 */
	public static String getQua(Context context, boolean bEncoded) {
		String quaStr = "VIPSDK";
		if (bEncoded && !TextUtils.isEmpty(cachedQuaEncoded)) {
			return cachedQuaEncoded;
		}
		if (!bEncoded && !(cachedQua.equals(""))) {
			return cachedQua;
		}
		return makeQua(context, quaStr, UrlConstants.getPt(), bEncoded);
	}

	/*
	 * generate Qua
	 */
	private static String makeQua(Context context, String pr, String pt, boolean bEncoded) {
		// A version name with more than three dot-separated parts is split: for 4.2.0.1005, VN
		// becomes 4.2.0 and VN_BUILD 1005; for 4.2.0, VN stays 4.2.0 and VN_BUILD is 100.
		String vnCode = "100";
		String vn = getVersionName(context);
		String[] versionParts = vn.split("\\.");
		if (versionParts.length > 3) {
			vnCode = versionParts[3];
			vn = versionParts[0] + "." + versionParts[1] + "." + versionParts[2];
		}
		// RL stays empty when there is no context; otherwise it is width*height, for example
		// 1920*1080, which URL encoding leaves unchanged.
		String rs = "";
		if (context != null) {
			DisplayMetrics displayMetrics = context.getResources()
					.getDisplayMetrics();
			int h = displayMetrics.heightPixels;
			int w = displayMetrics.widthPixels;
			rs = w + "*" + h;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("QV=1");
		sb.append("&PR=").append(pr);
		sb.append("&PT=").append(pt);
		VipLog.logError(TAG, "pr: "+pr+", pt: "+pt);
		// Snapshot of the first three fields, returned uncached if an encoding error stops the
		// rest from being added.
		String qua = sb.toString();

		try {
			sb.append("&RL=").append(URLEncoder.encode(rs, "UTF-8"));
			sb.append("&VN=").append(URLEncoder.encode(vn, "UTF-8"));
			sb.append("&VN_CODE=").append(getVersionCode(context));
			sb.append("&SV=").append(
					URLEncoder.encode(android.os.Build.VERSION.RELEASE,
							"UTF-8"));
			sb.append("&DV=").append(getDeviceName());
			sb.append("&VN_BUILD=").append(vnCode);
			sb.append("&MD=").append(getModelName());
			sb.append("&BD=").append(getBoardName());
			// The encoded form runs the whole query string through the encoder once more, so its &
			// and = become escapes and the string can be carried inside another URL's parameter.
			if (bEncoded) {
				cachedQuaEncoded = URLEncoder.encode(sb.toString());
				VipLog.logInfo(TAG, "qua: "+cachedQuaEncoded+".");
				return cachedQuaEncoded;
			} else {
				cachedQua = sb.toString();
				VipLog.logInfo(TAG, "qua: "+cachedQua+".");
				return cachedQua;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		VipLog.logInfo(TAG, "exception qua: "+cachedQua+".");
		return qua;
	}

	/**
	 * Loads config.ini from the app assets on the first call only; later calls, even with another
	 * context, return the same Properties object. A missing or unreadable file yields an empty
	 * object.
	 */
	public static Properties loadConfig(Context context) {
		long startTime = System.currentTimeMillis();
		if(null != properties) {
			VipLog.logDebug(TAG, "START_TEST getPrPt cost time::" + (System.currentTimeMillis() - startTime));
			return properties;
		}
		properties = new Properties();
		try (InputStream inputStream = context.getAssets().open("config.ini")) {
			properties.load(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
		}
		VipLog.logDebug(TAG, " getPrPt cost time::"+(System.currentTimeMillis() - startTime));
		return properties;
	}

	/**
	 * Falls back to "0" when the package can't be found or the context is null.
	 */
	private static String getVersionName(Context context) {
		String versionName = "0";
		try {
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			VipLog.logError(TAG, "NameNotFoundException: "+e);
		} catch (NullPointerException e) {
			VipLog.logError(TAG, "NullPointerException: "+e);
		}
		return versionName;
	}

	private static String getDeviceName() {
		if (TextUtils.isEmpty(encodedDevice)) {
			try {
				encodedDevice = URLEncoder.encode(android.os.Build.DEVICE, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return encodedDevice;
	}

	/**
	 * Returns 0 on the same failures as getVersionName.
	 */
	private static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			VipLog.logError("exception", "NameNotFoundException: "+e);
		} catch (NullPointerException e) {
			VipLog.logError(TAG, "NullPointerException: "+e);
		}
		return versionCode;
	}

	private static String getModelName() {
		if (TextUtils.isEmpty(encodedModel)) {
			try {
				encodedModel = URLEncoder.encode(android.os.Build.MODEL, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return encodedModel;
	}

	/**
	 * On platform 3, the board name comes from a fixed table keyed by the firmware tag property,
	 * with a default name for any unlisted tag; elsewhere it is the URL-encoded Build.BOARD.
	 */
	private static String getBoardName() {
		if (TextUtils.isEmpty(encodedBoard)) {
			boolean isCH = false;
			String tag = "";
			if (detectPlatform() == 3) {
				isCH = true;
				tag = getSystemProperty("ro.build.firmwaretag", "");
			}
			if (isCH) {
				if ("ZLM60HiS2".equalsIgnoreCase(tag)) {
					encodedBoard = "MTK5508";
				} else if ("ZLM60HiS".equalsIgnoreCase(tag)) {
					encodedBoard = "MTK5508";
				} else if ("ZLS58Gi".equalsIgnoreCase(tag)) {
					encodedBoard = "MST638";
				} else if ("ZLM50HiS".equalsIgnoreCase(tag)) {
					encodedBoard = "MTK5327";
				} else {
					encodedBoard = "MST628";
				}
			} else {
				try {
					encodedBoard = URLEncoder.encode(android.os.Build.BOARD, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return encodedBoard;
	}

	/**
	 * -1 means not yet detected; detectPlatform fills it once and reuses it after that.
	 */
	public static int platformType = -1;
	public static int platformSubType = -1;

	/**
	 * Checks run in a fixed order and the first match wins: 2 when the vendor version property has
	 * more than one character, then 1 for a TV ROM, then 3 when Build.DEVICE matches a fixed name
	 * ignoring case, else 0. A reflection failure in the first check just moves on to the others.
	 */
	private static int detectPlatform() {
		if (platformType >= 0)
			return platformType;

		try {
			Class<?> mClassType = Class.forName("android.os.SystemProperties");
			Method mGetMethod = mClassType.getDeclaredMethod("get",
					String.class, String.class);
			String konkaVersion = (String) mGetMethod.invoke(mClassType,
					"konka.version", "");
			if (null != konkaVersion && konkaVersion.length() > 1) {
				platformType = 2;
				return platformType;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (isTvRom()) {
			platformType = 1;
		} else {
			if ("ChangHong".equalsIgnoreCase(android.os.Build.DEVICE)) {
				platformType = 3;
			} else {
				platformType = 0;
			}
		}
		return platformType;
	}

	/**
	 * Returns an empty string, not defaultValue, when the reflective call fails.
	 */
	private static String getSystemProperty(String key, String defaultValue) {
		String rt = "";
		try {
			Class<?> mClassType = Class.forName("android.os.SystemProperties");
			Method mGetMethod = mClassType.getDeclaredMethod("get",
					String.class, String.class);
			rt = (String) mGetMethod.invoke(mClassType, key, defaultValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rt;
	}

	// 检查是否是tvrom
	private static boolean isTvRom()
	{
		// True only when the ROM property reads "true" in any letter case; an absent property or
		// any reflection error gives false.
		try
		{
			Class<?> mClassType = Class.forName("android.os.SystemProperties");
			Method mGetMethod = mClassType.getDeclaredMethod("get", String.class, String.class);
			String result = (String) mGetMethod.invoke(mClassType, "ro.tencent.tvrom", "false");
			if (result != null && result.equalsIgnoreCase("true"))
			{
				return true;
			} else {
				return false;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Counts as connected only when an active network exists, is available and is in the CONNECTED
	 * state; a null ConnectivityManager counts as not connected.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (null == connectivity) {
			return false;
		}
		NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isAvailable()) {
			if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
			return false;
		}
		return false;
	}

	/*********************************************************************************************
	 * @Description: fetch url content with GET
	 * Input: url
	 * @Return: response body, empty on failure
	 *********************************************************************************************/
	public static String fetchUrl(String url){
		// Reads the body only for status 200, joining lines with no line breaks between them. Both
		// connect and read time out after ten seconds.
		StringBuffer sb = new StringBuffer();
		HttpURLConnection conn = null;
		try {
			InputStream is = null;
			URL httpurl = new URL(url);
			conn = (HttpURLConnection) httpurl.openConnection();
			conn.setDoInput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("accept", "*/*");
			// getResponseCode already sends the request, so the connect call after it has no
			// further effect.
			int code = conn.getResponseCode();
			conn.connect();
			if (code == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String s = "";
				while ((s = reader.readLine()) != null ) {
					sb.append(s);
				}
				is.close();
			}
		} catch (Exception e) {
			VipLog.logError(TAG, "Exception: "+e.getMessage());
		} finally {
			// also releases the connection and its stream after another status or an exception
			if (conn != null) {
				conn.disconnect();
			}
		}
		return sb.toString();
	}
}
