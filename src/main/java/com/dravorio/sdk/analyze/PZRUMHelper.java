/*
 * Builds real-user-monitoring events as JSON and hands them to a handler the game registers. Every
 * KPI helper funnels into traceKPIEvent, which starts from the shared KPI attributes, adds
 * msg_type and the caller's parameters, and sends the result as a kpi event. traceEvent then
 * merges in the RUM attributes and serializes the name and attributes as one JSON string.
 * setRUMHandleEvent must be called before events are traced, or each event is only logged as a
 * warning and dropped.
 */
package com.dravorio.sdk.analyze;

import android.util.Log;

import com.dravorio.sdk.Listener.RUMHandleEvent;
import com.dravorio.sdk.payment.PZOrder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PZRUMHelper {
    private static PZRUMHelper _instance;

    private RUMHandleEvent rumHandleEvent = null;
    private boolean initialized = false;
    private JSONObject json = null;

    private PZRUMHelper() { }

    public static PZRUMHelper getInstance() {
        if (_instance == null) {
            synchronized (PZRUMHelper.class) {
                if (_instance == null) {
                    _instance = new PZRUMHelper();
                }
            }
        }
        return _instance;
    }

    /**
     * The initialized flag makes only the first call emit the launch event; later calls do
     * nothing.
     */
    public void init(Map<String, Object> params) {
        if (!initialized) {
            initialized = true;
            traceKPIEvent("launch", params);
        }
    }

    public void traceKPIEvent(String msgType) {
        traceKPIEvent(msgType, null);
    }

    public void tracePaymentKPIEvent(String msgType, PZOrder order) {
        Map<String, Object> params = new HashMap<>();
        params.put("currency", order.getCurrency());
        params.put("amount", order.getAmount());
        params.put("transaction_id", order.getTransactionId());
        params.put("payment_processor", "googleplay");
        params.put("iap_product_id", order.getProductId());
        params.put("action", "success");
        traceKPIEvent(msgType, params);
    }

    /**
     * Caller parameters are put after msg_type and the shared attributes, so a caller key of the
     * same name overrides them.
     */
    public void traceKPIEvent(final String msgType, final Map<String, Object> params) {
        Map<String, Object> allParams = new HashMap<>();
        allParams.putAll(PZAppData.getInstance().getKPIAttrs());
        allParams.put("msg_type", msgType);

        if (params != null && params.size() > 0) {
            allParams.putAll(params);
        }
        traceEvent("kpi", allParams);
    }

    public void traceCustomEvent(final String msgType, final Map<String, Object> params) {
        traceEvent(msgType, params);
    }

    /**
     * options gets the RUM attributes merged in place, overwriting any key it shares with them;
     * the sent text has the form of an object with ev holding the name and attrs holding the
     * merged map.
     */
    public void traceEvent(String eventName, Map<String, Object> options) {
        options.putAll(PZAppData.getInstance().getRUMAttrs());

        try {
            json = new JSONObject();
            json.put("ev", eventName);
            json.put("attrs", new JSONObject(options));

            if (rumHandleEvent != null) {
                rumHandleEvent.handleEvent(json.toString());
            } else {
                Log.w("PZRUMHelper", "rumHandleEvent is null, Unity need call setRUMHandleEvent method.");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One step of a purchase, for following where payments stop.
     */
    public void tracePurchaseDetail(String step, String detail, String data) {
        Map<String, Object> params = new HashMap<>();
        params.put("step", step);
        // Null values are stored as empty strings so every purchase step reports all three keys.
        params.put("detail", detail == null ? "" : detail);
        params.put("data", data == null ? "" : data);
        traceKPIEvent("purchase_detail", params);
    }

    public void traceAPIRequestCostTime(String url, Integer httpStatus, String retCode, String msg, Long cost) {
        Map<String, Object> params = new HashMap<>();
        params.put("url", url == null ? "" : url);
        // Same null-to-empty rule; a non-null status or cost stays a number in the JSON.
        params.put("http_status", httpStatus == null ? "" : httpStatus);
        params.put("ret_code", retCode == null ? "" : retCode);
        params.put("msg", msg == null ? "" : msg);
        params.put("cost", cost == null ? "" : cost);
        traceKPIEvent("api_request", params);
    }

    public void setRUMHandleEvent(RUMHandleEvent handleEvent) {
        rumHandleEvent = handleEvent;
    }
}
