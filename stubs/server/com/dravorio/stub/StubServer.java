/*
 * Stand-in for the game's servers: the account passport, the payment-order server, the push
 * registration server and the analytics log server. One HTTPS server on 127.0.0.1:443 answers for
 * all their host names (stubs/hosts maps them here); its key pair is made at build time (the file
 * named by the system property stub.keystore). State is kept in memory and every answer is
 * computed from what was sent. A test may put its own handler on a path with handle().
 */
package com.dravorio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StubServer {
    private static StubServer sInstance;

    private final HttpsServer mServer;
    private final Map<String, HttpHandler> mHandlers = new ConcurrentHashMap<>();
    private final AtomicLong mNextId = new AtomicLong(100000);

    /** fpid -> account */
    private final Map<String, JSONObject> mAccounts = new ConcurrentHashMap<>();
    /** "deviceId/clientUuid" -> fpid of the guest account */
    private final Map<String, String> mGuests = new ConcurrentHashMap<>();
    /** orderId -> order */
    private final Map<String, JSONObject> mOrders = new ConcurrentHashMap<>();
    /** user id -> device token */
    private final Map<String, String> mDevices = new ConcurrentHashMap<>();
    /** events received by the log server */
    private final List<JSONObject> mEvents = Collections.synchronizedList(new ArrayList<JSONObject>());

    private StubServer() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-tls.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
        mServer.start();
    }

    /**
     * The running server, started at the first call.
     */
    public static synchronized StubServer start() throws Exception {
        if (sInstance == null) {
            sInstance = new StubServer();
        }
        return sInstance;
    }

    /**
     * Forgets all state and the handlers tests put on paths.
     */
    public void reset() {
        mHandlers.clear();
        mAccounts.clear();
        mGuests.clear();
        mOrders.clear();
        mDevices.clear();
        mEvents.clear();
    }

    /**
     * Puts a test's own handler on the path; null gives the path back to the stand-in.
     */
    public void handle(String path, HttpHandler handler) {
        if (handler == null) {
            mHandlers.remove(path);
        } else {
            mHandlers.put(path, handler);
        }
    }

    /**
     * Puts a test's fixed answer on the path, whatever the request.
     */
    public void answer(String path, final int status, final String body) {
        handle(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                read(exchange);
                reply(exchange, status, body);
            }
        });
    }

    public List<JSONObject> events() {
        synchronized (mEvents) {
            return new ArrayList<>(mEvents);
        }
    }

    public Map<String, String> devices() {
        return mDevices;
    }

    public int orderCount() {
        return mOrders.size();
    }

    public JSONObject order(String orderId) {
        return mOrders.get(orderId);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        HttpHandler custom = mHandlers.get(path);
        if (custom != null) {
            custom.handle(exchange);
            return;
        }
        String body = read(exchange);
        JSONObject answer;
        try {
            answer = answer(path, exchange.getRequestURI().getQuery(), body);
        } catch (JSONException e) {
            answer = null;
        }
        if (answer == null) {
            reply(exchange, 404, "{\"code\":404}");
        } else {
            reply(exchange, 200, answer.toString());
        }
    }

    public static String read(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String path, String query, String body) throws JSONException {
        switch (path) {
            case "/log":
                return log(query, body);
            case "/add-device":
                JSONObject device = new JSONObject(body);
                mDevices.put(device.getString("user_id"), device.getString("device_token"));
                return ok(null);
            default:
                break;
        }
        JSONObject request = new JSONObject(body);
        switch (path) {
            case "/api/v1/get_client_uuid":
                return ok(new JSONObject().put("clientUuid", UUID.randomUUID().toString()));
            case "/api/v1/login":
                return login(request);
            case "/api/v1/session_login":
                return sessionLogin(request);
            case "/api/v1/new_account":
                return user(newAccount(request.getString("clientUuid")), true);
            case "/api/v1/social_login":
            case "/api/v1/social_login_not_auto_bind":
            case "/api/v1/switch":
                return socialLogin(request);
            case "/api/v1/bind":
                return bind(request);
            case "/api/v1/update_bind":
                return updateBind(request);
            case "/api/v1/unbind":
                return unbind(request);
            case "/api/v1/email_register":
                return emailRegister(request);
            case "/api/v1/email_login":
                return emailLogin(request);
            case "/api/v1/history_paid":
                return historyPaid(request);
            case "/api/v1/create_order":
                return createOrder(request);
            case "/api/v1/verify":
                return error(52005, "Order not paid");
            default:
                return null;
        }
    }

    private JSONObject log(String query, String body) throws JSONException {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        JSONArray events = new JSONArray(body);
        if (!String.valueOf(events.length()).equals(params.get("num"))) {
            return error(400, "num does not match the events sent");
        }
        List<String> names = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            names.add(events.getJSONObject(i).optString("event"));
            mEvents.add(events.getJSONObject(i).put("tag", params.get("tag")).put("pid", params.get("pid"))
                    .put("timestamp", params.get("timestamp")).put("signature", params.get("signature")));
        }
        System.out.println("  [log server] received " + names);
        return ok(new JSONObject().put("received", events.length()));
    }

    private JSONObject login(JSONObject request) throws JSONException {
        String key = request.optString("deviceId") + "/" + request.getString("clientUuid");
        String fpid = mGuests.get(key);
        if (fpid != null) {
            return user(mAccounts.get(fpid), false);
        }
        JSONObject account = newAccount(request.getString("clientUuid"));
        mGuests.put(key, account.getString("fpid"));
        return user(account, true);
    }

    private JSONObject sessionLogin(JSONObject request) throws JSONException {
        JSONObject account = mAccounts.get(request.optString("fpid"));
        if (account == null || !account.getString("sessionKey").equals(request.optString("sessionKey"))) {
            return error(20014, "Session expired");
        }
        return user(account, false);
    }

    private JSONObject newAccount(String clientUuid) throws JSONException {
        String fpid = String.valueOf(mNextId.incrementAndGet());
        JSONObject account = new JSONObject().put("fpid", fpid).put("clientUuid", clientUuid)
                .put("sessionKey", UUID.randomUUID().toString()).put("createTimeMs", System.currentTimeMillis())
                .put("bindInfos", new JSONObject());
        mAccounts.put(fpid, account);
        return account;
    }

    private JSONObject bySession(JSONObject request) {
        String sessionKey = request.optString("sessionKey");
        for (JSONObject account : mAccounts.values()) {
            if (account.optString("sessionKey").equals(sessionKey)) {
                return account;
            }
        }
        return null;
    }

    /**
     * The account the social or email id is bound to, or null.
     */
    private JSONObject byBinding(int bindType, String id) {
        for (JSONObject account : mAccounts.values()) {
            JSONObject bindInfo = account.optJSONObject("bindInfos").optJSONObject(String.valueOf(bindType));
            if (bindInfo != null && bindInfo.optString("id").equals(id)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Login or switch with a social account: its game account, made at the first time.
     */
    private JSONObject socialLogin(JSONObject request) throws JSONException {
        int bindType = request.getInt("bindType");
        JSONObject bindInfo = request.getJSONObject("bindInfo");
        JSONObject account = byBinding(bindType, bindInfo.getString("id"));
        if (account != null) {
            return user(account, false);
        }
        account = newAccount(request.getString("clientUuid"));
        account.getJSONObject("bindInfos").put(String.valueOf(bindType), bindInfo);
        return user(account, true);
    }

    private JSONObject bind(JSONObject request) throws JSONException {
        JSONObject account = bySession(request);
        if (account == null) {
            return error(20014, "Session expired");
        }
        int bindType = request.getInt("bindType");
        JSONObject bindInfo = request.getJSONObject("bindInfo");
        JSONObject owner = byBinding(bindType, bindInfo.getString("id"));
        if (owner != null && owner != account) {
            return error(20018, "Bound to another account")
                    .put("data", new JSONObject().put("fpid", owner.get("fpid")).put("clientUuid", owner.get("clientUuid")));
        }
        if (bindType == 102) {
            bindInfo.put("password", request.optString("password"));
        }
        account.getJSONObject("bindInfos").put(String.valueOf(bindType), bindInfo);
        return user(account, false);
    }

    private JSONObject updateBind(JSONObject request) throws JSONException {
        JSONObject account = bySession(request);
        if (account == null) {
            return error(20014, "Session expired");
        }
        account.getJSONObject("bindInfos").put(request.getString("bindType"), request.getJSONObject("bindInfo"));
        return user(account, false);
    }

    private JSONObject unbind(JSONObject request) throws JSONException {
        JSONObject account = bySession(request);
        if (account == null) {
            return error(20014, "Session expired");
        }
        if (account.getJSONObject("bindInfos").remove(request.getString("bindType")) == null) {
            return error(20016, "Not bound");
        }
        return user(account, false);
    }

    private JSONObject emailRegister(JSONObject request) throws JSONException {
        String email = request.getString("bindKey");
        if (byBinding(102, email) != null) {
            return error(20020, "Email already registered");
        }
        JSONObject account = newAccount(request.getString("clientUuid"));
        account.getJSONObject("bindInfos").put("102",
                request.getJSONObject("bindInfo").put("password", request.getString("password")));
        return user(account, true);
    }

    private JSONObject emailLogin(JSONObject request) throws JSONException {
        JSONObject account = byBinding(102, request.getString("bindKey"));
        if (account == null || !account.getJSONObject("bindInfos").getJSONObject("102").optString("password")
                .equals(request.getString("password"))) {
            return error(20017, "Email or password wrong");
        }
        return user(account, false);
    }

    private JSONObject historyPaid(JSONObject request) throws JSONException {
        JSONObject account = bySession(request);
        if (account == null) {
            return error(20014, "Session expired");
        }
        JSONArray payInfos = new JSONArray();
        for (JSONObject order : mOrders.values()) {
            if (order.optBoolean("paid") && order.getString("fpid").equals(account.getString("fpid"))) {
                payInfos.put(new JSONObject().put("order_id", order.get("order_id"))
                        .put("product_id", order.get("product_id")).put("transaction_id", order.get("transaction_id"))
                        .put("payload", order.optString("payload")).put("amount", order.get("amount"))
                        .put("currency", order.optString("currency")));
            }
        }
        return ok(new JSONObject().put("payInfos", payInfos));
    }

    private JSONObject createOrder(JSONObject request) throws JSONException {
        if (!mAccounts.containsKey(request.optString("fpid"))) {
            return error(21001, "User not logged in");
        }
        String orderId = "ORD" + mNextId.incrementAndGet();
        mOrders.put(orderId, new JSONObject().put("order_id", orderId).put("fpid", request.getString("fpid"))
                .put("product_id", request.getString("productId")).put("amount", request.optDouble("amount"))
                .put("currency", request.optString("currency")).put("payload", request.optString("payload"))
                .put("paid", false));
        return ok(new JSONObject().put("orderId", orderId));
    }

    private static JSONObject user(JSONObject account, boolean isNew) throws JSONException {
        JSONArray bindInfos = new JSONArray();
        JSONObject bindings = account.getJSONObject("bindInfos");
        for (Iterator<String> types = bindings.keys(); types.hasNext(); ) {
            String type = types.next();
            JSONObject bindInfo = new JSONObject(bindings.getJSONObject(type).toString());
            bindInfo.remove("password");
            bindInfos.put(new JSONObject().put("bindType", type).put("bindInfo", bindInfo));
        }
        return ok(new JSONObject().put("fpid", account.get("fpid")).put("clientUuid", account.get("clientUuid"))
                .put("sessionKey", account.get("sessionKey")).put("createTimeMs", account.get("createTimeMs"))
                .put("isNew", isNew).put("bindInfos", bindInfos));
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        JSONObject answer = new JSONObject().put("code", 0).put("msg", "success");
        return data == null ? answer : answer.put("data", data);
    }

    private static JSONObject error(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }
}
