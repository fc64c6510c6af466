/*
 * Stand-in for the membership servers (VIP status, the VIP kinds of a video, token refresh and the
 * token check), which are sign-in and billing services that can't be had here. A plain HTTP server
 * on 127.0.0.1 that answers from the records a test fills and from each request's parameters.
 * Every VIP kind is unpaid unless the test's own call marks it paid.
 */
package com.tencent.ktcp.vipsdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MembershipServerStandIn {
    private final HttpServer server;
    private final Map<String, String> tokens = new HashMap<>();                       // openid -> token
    private final Map<String, Map<Integer, long[]>> vipKinds = new HashMap<>();       // openid -> bid -> {vip, start, end}
    private final Map<String, int[]> cidBids = new HashMap<>();
    private int refreshCount = 0;

    /** Starts on a free port and points the SDK's server addresses at it. */
    public static MembershipServerStandIn start() throws Exception {
        return new MembershipServerStandIn();
    }

    private MembershipServerStandIn() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        pointAt(TencentVideoVipMgr.class, "VIP_INFO_URL", base);
        pointAt(TencentVideoVipMgr.class, "VIP_INFO_DEBUG_URL", base);
        pointAt(TencentVideoVipMgr.class, "CID_BIDS_URL", base);
        pointAt(AuthTokenHelper.class, "tokenRefreshUrl", base);
        pointAt(AuthTokenHelper.class, "graphMeUrl", base);
    }

    // keeps the address's own path (and its trailing '?'), on this machine
    private static void pointAt(Class<?> owner, String name, String base) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, base + new URL((String) field.get(null)).getFile());
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addLogin(String openId, String token, int... bids) {
        tokens.put(openId, token);
        Map<Integer, long[]> kinds = new LinkedHashMap<>();
        for (int bid : bids) {
            kinds.put(bid, new long[] {0, 0, 0});
        }
        vipKinds.put(openId, kinds);
    }

    public synchronized void markPaid(String openId, int bid, long start, long end) {
        vipKinds.get(openId).put(bid, new long[] {1, start, end});
    }

    public synchronized void addCid(String cid, int... bids) {
        cidBids.put(cid, bids);
    }

    private synchronized String answer(String path, Map<String, String> params) throws JSONException {
        String openId = params.get("openid");
        String token = params.get("access_token");
        boolean known = token != null && token.equals(tokens.get(openId));
        JSONObject body = new JSONObject();
        if (path.endsWith("/get_ott_payvip")) {
            if (!known) {
                return body.put("ret", 100031).toString();
            }
            JSONArray infos = new JSONArray();
            for (Map.Entry<Integer, long[]> kind : vipKinds.get(openId).entrySet()) {
                infos.put(new JSONObject().put("vip_bid", kind.getKey()).put("vip", kind.getValue()[0])
                        .put("start", kind.getValue()[1]).put("end", kind.getValue()[2]));
            }
            return body.put("ret", 0).put("vipInfos", infos).toString();
        } else if (path.endsWith("/ott_get_cid_bids")) {
            int[] bids = cidBids.get(params.get("cid"));
            if (bids == null) {
                return body.put("ret", 1).toString();
            }
            JSONArray needBids = new JSONArray();
            for (int bid : bids) {
                needBids.put(bid);
            }
            return body.put("ret", 0).put("need_bids", needBids).toString();
        } else if (path.endsWith("/authrefresh")) {
            if (!known) {
                return body.put("result", new JSONObject().put("ret", 1)).toString();
            }
            String newToken = token + "-r" + (++refreshCount);
            tokens.put(openId, newToken);
            return body.put("result", new JSONObject().put("ret", 0))
                    .put("data", new JSONObject().put("access_token", newToken)).toString();
        } else if (path.endsWith("/oauth2.0/me")) {
            for (Map.Entry<String, String> login : tokens.entrySet()) {
                if (login.getValue().equals(token)) {
                    return body.put("openid", login.getKey()).toString();
                }
            }
            return body.put("error", 100016).put("error_description", "access token check failed").toString();
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String body;
        try {
            body = answer(exchange.getRequestURI().getPath(), params);
        } catch (JSONException e) {
            body = null;
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
