/*
 * Each open method picks a URL and, when the matching app is installed, pins the view intent to
 * that app's package; otherwise any handler for the URL opens it.
 */
package com.dravorio.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens a community page in the provider's app when it is installed, else in the browser.
 */
public class FanPage {

    public static void openFBFanPage(Context context, String pageId, String pagePath) {
        // Facebook's app is used only when a pageId is also set; with no pageId, the web pagePath
        // opens even if the app is installed.
        if (PZUtils.checkApkExist(context, "com.facebook.katana") && !TextUtils.isEmpty(pageId)) {
            open(context, "fb://page/" + pageId, "com.facebook.katana");
        } else {
            open(context, pagePath, null);
        }
    }

    public static void openTwitterFanPage(Context context, String pagePath) {
        openPage(context, pagePath, "com.twitter.android");
    }

    public static void openYouTubeFanPage(Context context, String channelId) {
        openPage(context, "https://www.youtube.com/channel/" + channelId, "com.google.android.youtube");
    }

    public static void openInsFanPage(Context context, String pagePath) {
        openPage(context, pagePath, "com.instagram.android");
    }

    private static void openPage(Context context, String url, String packageName) {
        open(context, url, PZUtils.checkApkExist(context, packageName) ? packageName : null);
    }

    private static void open(Context context, String url, String packageName) {
        // An empty url, such as an unset page path, is logged and nothing opens.
        if (TextUtils.isEmpty(url)) {
            Logger.w("Fan page url is empty !");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        // NEW_TASK lets a non-activity Context, such as the application, start the view.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
