package com.tencent.ktcp.vipsdk;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper to refresh access token
 */
public class AuthTokenHelper {
    private static final String logTag = AuthTokenHelper.class.getSimpleName();
    private static String tokenRefreshUrl = "https://auth.tv.example/i-tvbin/login/authrefresh?";
    private static String graphMeUrl = "https://graph.qq.com/oauth2.0/me?";

    /**
     * get new access token by url
     * @param context
     * @param openId
     * @param accessToken
     * @return access token (if succ) or empty string(if failed)
     */
    public static String refreshToken(final Context context, String openId, String accessToken) {
        StringBuilder builder = new StringBuilder(tokenRefreshUrl);
        // Values are appended without URL encoding, so a token or id containing '&' or '=' would
        // change the query.
        builder.append("appid=" + UrlConstants.getAppId());
        builder.append("&openid=" + openId);
        builder.append("&access_token=" + accessToken);
        builder.append("&guid=" + SdkUtils.getGuid(context));
        builder.append("&not_tx_tv=" + UrlConstants.getIsTxTV());
        builder.append("&Q-UA=" + SdkUtils.getQua(context, true));

        String tokenUrl = builder.toString();
        // the full url carries the access token, so only the base url is logged
        VipLog.logInfo(logTag, "token_url: " + tokenRefreshUrl);
        String result = httpGet(tokenUrl);
        return parseAccessToken(result, context);

    }

    public static String httpGet(String strUrl) {
        StringBuffer sb = new StringBuffer();
        HttpURLConnection conn = null;

        try {
            URL url = new URL(strUrl);
            if (url.getProtocol().toLowerCase(Locale.getDefault()).equals("https")) {
                conn = (HttpsURLConnection) url.openConnection();
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }

            conn.setDoInput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("GET");                    //请求方法
            conn.setRequestProperty("accept", "*/*");

            // The status is read before connect(); getResponseCode() already opens the connection
            // and blocks, so the later connect() has no further effect.
            int code = conn.getResponseCode(); // Network block
            conn.connect();
            // Only a 200 response is read; any other status, or any exception, leaves the result
            // empty, so callers see "" rather than an error.
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line = "";
                // Lines are appended without their separators, so a multi-line body is joined into
                // one line before JSON parsing.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                in.close();
            }
        } catch (Exception e) {
            VipLog.logError(logTag, "Exception: " + e.getMessage());
        } finally {
            // also releases the connection and its stream after another status or an exception
            if (conn != null) {
                conn.disconnect();
            }
        }
        // the response may carry a token, so only its length is logged
        VipLog.logInfo(logTag, "TokenExpired result length: " + sb.length());
        return sb.toString();
    }

    /*
    token refresh result example:
    {
      "result": {
        "ret": 0
      },
      "data": {
        "access_token": "123abc"
     }
    }
     */

    private static String parseAccessToken(String httpResult, Context context) {
        // Starts empty so every failure path, including a null or empty httpResult, returns "" as
        // refreshToken documents.
        String accessToken = new String();
        try {
            VipLog.logInfo(logTag, "getTokenInfo length: " + httpResult.length());
            JSONObject jsonRoot = new JSONObject(httpResult);
            JSONObject resultObj = jsonRoot.getJSONObject("result");
            int ret = resultObj.getInt("ret");

            // A token is returned only when result.ret is 0; a missing "data" or "access_token"
            // field throws and the method returns "".
            if (ret == 0) {
                VipLog.logInfo(logTag, "parse url success");
                JSONObject dataObj = jsonRoot.getJSONObject("data");
                accessToken = dataObj.getString("access_token");
            } else {
                VipLog.logInfo(logTag, "parse url fail: " + resultObj.getInt("ret"));
            }
        } catch (JSONException e) {
            VipLog.logInfo(logTag, "JSONException: " + e.getMessage());
        } catch (Exception e) {
            VipLog.logInfo(logTag, "Exception: " + e.getMessage());
        }
        return accessToken;
    }

    /**
     * The token counts as expired unless the graph service answers with an openid.
     * @param context
     * @param accessToken
     * @return true if the token is expired
     */
    public static boolean isTokenExpired(Context context, String accessToken) {
        boolean isExpired = true;

        StringBuilder builder = new StringBuilder(graphMeUrl);
        builder.append("access_token=" + accessToken);

        String tokenUrl = builder.toString();
        String result = httpGet(tokenUrl);
        // Any response containing "openid" counts as valid, so an empty body from a failed request
        // always reports the token as expired.
        if (result.indexOf("openid") >= 0) {
            isExpired = false;
        }
        return isExpired;
    }

}
