/*
 * Starts the in-app web page screen and keeps a single process-wide listener for it. showWebView
 * stores the listener on the shared instance, resolves resource IDs and then launches the activity
 * with the URL, toolbar flag and background color as extras. getWebViewListener hands that
 * listener back through getInstance().
 */
package com.dravorio.sdk.webview;

import android.app.Activity;
import android.content.Intent;

import com.dravorio.sdk.Listener.WebViewListener;

/**
 * Opens PZWebViewActivity and holds the listener it reports its close to.
 */
public class PZWebViewHelper {
    private static final PZWebViewHelper INSTANCE = new PZWebViewHelper();
    private WebViewListener mWebViewListener;

    public static PZWebViewHelper getInstance() {
        return INSTANCE;
    }

    public WebViewListener getWebViewListener() {
        return mWebViewListener;
    }

    public static void showWebView(Activity activity, String url, boolean hiddenToolbar, String backgroundColor,
                                   WebViewListener listener) {
        // Each call replaces the stored listener, so only the listener from the most recent call
        // is kept.
        INSTANCE.mWebViewListener = listener;
        // Resource IDs are resolved before startActivity, so the static fields are set by the time
        // the new activity is created.
        WebViewResID.init(activity);
        Intent intent = new Intent(activity, PZWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("hiddenToolbar", hiddenToolbar);
        intent.putExtra("backgroundColor", backgroundColor);
        activity.startActivity(intent);
    }
}
