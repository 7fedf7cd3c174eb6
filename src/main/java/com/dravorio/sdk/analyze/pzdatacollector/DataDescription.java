/*
 * Holds one analytics event: its name, its detail JSON, the token read from the SDK instance that
 * created it, and a loop id.
 */
package com.dravorio.sdk.analyze.pzdatacollector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simple struct class for consistency in sending message to server
 */
class DataDescription {
    private static final boolean SAVE_TO_DATABASE = true; //Just for readibility
    String eventName;
    public final JSONObject mDetails;
    boolean saveData = SAVE_TO_DATABASE;
    final String mToken;

    int loop_id;


    DataDescription(PZAnalyticsSDK analyticsSDK, JSONObject event){
        mDetails = event;
        mToken = analyticsSDK.getToken();
    }

    void setNoCache() {
        saveData = false;
    }

    /**
     * Wraps the name under "event" and the details under "attrs"; a JSONException is only printed,
     * so the caller may get a partly filled object.
     */
    public JSONObject get() {
        final JSONObject dataObj = new JSONObject();

        try {
            dataObj.put("event", eventName);
            dataObj.put("attrs", mDetails);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataObj;
    }
}
