package com.dravorio.sdk.survey;

import android.app.Activity;
import android.net.Uri;

import com.dravorio.sdk.Listener.SurveyListener;
import com.dravorio.sdk.Listener.WebViewListener;
import com.dravorio.sdk.webview.PZWebViewHelper;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Shows a web survey in the SDK's web view; its close ends the survey.
 */
public class PZSurveyWrapper {
    private static final String SURVEY_URL = "https://survey.studio.example/r/";
    private static final PZSurveyWrapper INSTANCE = new PZSurveyWrapper();

    public static PZSurveyWrapper getInstance() {
        return INSTANCE;
    }

    /**
     * A web survey needs nothing set up before it is shown.
     */
    public void initialize() {
    }

    /**
     * The collector's page, with the custom variables as its query.
     */
    public void showSurvey(Activity activity, String collectorHash, JSONObject customVariables,
                           final SurveyListener listener) {
        Uri.Builder url = Uri.parse(SURVEY_URL + collectorHash).buildUpon();
        if (customVariables != null) {
            Iterator<String> keys = customVariables.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                url.appendQueryParameter(key, customVariables.optString(key));
            }
        }
        PZWebViewHelper.showWebView(activity, url.build().toString(), false, null, new WebViewListener() {
            @Override
            public void onWebViewClose(int code, String message) {
                if (listener != null) {
                    listener.onSurveyFinish(code, message);
                }
            }
        });
    }
}
