package com.dravorio.sdk.utils;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking JSON posts. The last request's url, HTTP status and cost in milliseconds are kept in
 * the statics for the RUM trace; callers reset them after reading.
 */
public class OkHttpUtils {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    public static String url;
    public static Integer http_status;
    public static Long cost;

    /**
     * Returns the response body, or null when the server can't be reached or answers with an
     * error status.
     */
    public static String syncPostRequest(String requestUrl, JSONObject json) {
        url = requestUrl;
        long start = System.currentTimeMillis();
        Request request = new Request.Builder().url(requestUrl)
                .post(RequestBody.create(json.toString(), JSON)).build();
        try (Response response = client.newCall(request).execute()) {
            http_status = response.code();
            if (!response.isSuccessful() || response.body() == null) {
                Logger.w("Request " + requestUrl + " failed, status=" + response.code());
                return null;
            }
            return response.body().string();
        } catch (Exception e) {
            Logger.w("Request " + requestUrl + " failed: " + e);
            return null;
        } finally {
            cost = System.currentTimeMillis() - start;
        }
    }
}
