/*
 * Tests the web view screen the game opens through the bridge. openStarted takes the intent the
 * bridge started, builds PZWebViewActivity from it under Robolectric, and tests find its views by
 * tag to check the loaded URL, toolbar visibility and button actions. Each close is read back as
 * JSON through awaitJson under WebViewCallback or SurveyCallback.
 */
package com.dravorio.sdk.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.dravorio.sdk.HostTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

public class WebViewTest extends HostTestBase {

    /**
     * Opens the web view screen the game started.
     */
    private PZWebViewActivity openStarted() {
        // Taking the next started intent consumes it, so openStarted must be called once per
        // started screen.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PZWebViewActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric does not launch a started activity itself; building it from the started
        // intent passes the game's extras, and setup runs it up to resumed.
        PZWebViewActivity web = Robolectric.buildActivity(PZWebViewActivity.class, started).setup().get();
        // Idling lets work the screen posts during setup, such as loading the page, run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        return web;
    }

    private static View tagged(PZWebViewActivity web, String tag) {
        // Searches the whole window tree; a missing tag gives null, which fails the calling test.
        return web.getWindow().getDecorView().findViewWithTag(tag);
    }

    @Test
    public void webViewLoadsNavigatesAndReportsItsClose() throws Exception {
        init();
        // Passing false keeps the toolbar and title bar shown, as checked below, and "#1111FF"
        // becomes the page background.
        bridge.showWebView("https://game.example/notice", false, "#1111FF");
        PZWebViewActivity web = openStarted();
        WebView page = (WebView) tagged(web, "webView");
        ShadowWebView shadow = shadowOf(page);
        assertEquals("https://game.example/notice", shadow.getLastLoadedUrl());
        assertEquals(Color.parseColor("#1111FF"), shadow.getBackgroundColor());
        assertEquals(View.VISIBLE, tagged(web, "toolbar").getVisibility());
        assertEquals(View.VISIBLE, tagged(web, "titleBar").getVisibility());
        // In the default portrait setup the landscape "more" group stays hidden.
        assertEquals(View.GONE, ((View) tagged(web, "landMore").getParent()).getVisibility());

        // Setting history makes the backward click reach goBack, which the count below checks.
        shadow.setCanGoBack(true);
        tagged(web, "backward").performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        tagged(web, "refresh").performClick();
        assertEquals(1, shadow.getReloadInvocations());

        tagged(web, "more").performClick();
        // The "more" button starts a share screen for result that carries the page URL under
        // "link".
        ShadowActivity.IntentForResult share = shadowOf(web).getNextStartedActivityForResult();
        assertEquals("https://game.example/notice", share.intent.getStringExtra("link"));

        // The return button reports code 0 with the close message and finishes the screen.
        tagged(web, "return_app").performClick();
        JSONObject closed = awaitJson("WebViewCallback");
        assertEquals(0, closed.getInt("code"));
        assertEquals("close WebView !", closed.getString("message"));
        assertTrue(web.isFinishing());
    }

    @Test
    public void inLandscapeThePageOpensInTheBrowser() throws Exception {
        init();
        // The qualifier must be set before openStarted builds the activity, so the screen is
        // created in landscape.
        RuntimeEnvironment.setQualifiers("+land");
        // A null color is passed to check the screen opens without one.
        bridge.showWebView("https://game.example/notice", false, null);
        PZWebViewActivity web = openStarted();
        View open = tagged(web, "landOpenByBrowser");
        assertEquals(View.VISIBLE, ((View) open.getParent()).getVisibility());
        // Clicking starts an ACTION_VIEW intent for the page URL, handing it to a browser.
        open.performClick();
        Intent browser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://game.example/notice", browser.getDataString());
    }

    @Test
    public void thePageClosesItWithItsOwnResult() throws Exception {
        init();
        // Passing true hides the toolbar and title bar, so the screen stays open until the page
        // closes it.
        bridge.showWebView("https://game.example/event", true, null);
        PZWebViewActivity web = openStarted();
        assertEquals(View.GONE, tagged(web, "toolbar").getVisibility());
        assertEquals(View.GONE, tagged(web, "titleBar").getVisibility());
        assertFalse(web.isFinishing());

        // The JSON passed to close arrives as the callback, so code 7 and its message come back
        // unchanged.
        web.close("{\"code\": 7, \"message\": \"reward claimed\"}");
        JSONObject closed = awaitJson("WebViewCallback");
        assertEquals(7, closed.getInt("code"));
        assertEquals("reward claimed", closed.getString("message"));
    }

    @Test
    public void surveyShowsAndReportsWhenItCloses() throws Exception {
        init();
        bridge.showSurvey("abc123", "{\"uid\": \"u-1\"}");
        PZWebViewActivity web = openStarted();
        // The survey id becomes the path and each params entry a query pair, so {"uid": "u-1"}
        // gives "?uid=u-1".
        assertEquals("https://survey.studio.example/r/abc123?uid=u-1",
                shadowOf((WebView) tagged(web, "webView")).getLastLoadedUrl());
        // Going back closes the survey and reports code 0 under SurveyCallback.
        web.onBackPressed();
        assertEquals(0, awaitJson("SurveyCallback").getInt("code"));
    }
}
