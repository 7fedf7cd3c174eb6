/*
 * Tests sharing links and photos, friends, invites and requests, community pages, store review and
 * version checks, through the platform and the Unity bridge. The integer given to each call picks
 * the target. In these tests, 10 opens a dialog that is started for a result, 15 answers at once,
 * and 17 and 19 need their app package installed first. Dialog outcomes are played by play(),
 * which waits for the started activity and feeds a result back. Launched screens are read by
 * nextStarted(), and installs are faked by install(). Setup serves an 8 by 8 PNG at /photo.png, so
 * shares by URL have something to download.
 */
package com.dravorio.sdk.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import com.dravorio.sdk.HostTestBase;
import com.dravorio.sdk.PZPlatform;
import com.dravorio.stub.StubServer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class SharingTest extends HostTestBase {
    private final PZPlatform platform = PZPlatform.getInstance();

    @Before
    public void initSdk() throws Exception {
        init();
        platform.disconnect(10);
        server.handle("/photo.png", exchange -> {
            StubServer.read(exchange);
            byte[] png = png();
            // The length sent is the PNG's byte count, so the client receives a fixed-length body.
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
    }

    /**
     * Encodes a blank 8 by 8 bitmap as PNG; the same bytes feed both the byte-array shares and the
     * server handler.
     */
    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Registers the package with the shadow package manager, so the SDK's checks for that app find
     * it.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /**
     * The next screen the game opened, waiting for background work.
     */
    private Intent nextStarted() {
        // Up to 100 rounds: run pending main-looper work, take the next started activity if there
        // is one, otherwise wait 50 ms for background work such as a download.
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            settle(50);
        }
        throw new AssertionError("no screen was opened");
    }

    /**
     * Waits the same way for an activity started for result, then delivers the given code and data
     * back to the test activity, as a finished dialog would.
     */
    private void play(int resultCode, Intent data) {
        ShadowActivity.IntentForResult started = null;
        for (int round = 0; round < 100 && started == null; round++) {
            settle(50);
            started = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertNotNull("no dialog was started", started);
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
    }

    /**
     * Reads the next JSON on the callback and returns its code field.
     */
    private int code(String callback) throws Exception {
        return awaitJson(callback).getInt("code");
    }

    @Test
    public void shareLinkThroughFacebookTwitterAndLine() throws Exception {
        // Target 10 opens a dialog: a RESULT_OK result gives 0, and a cancel gives 42002.
        bridge.shareLink(10, "https://game.example/news", "Come play");
        play(Activity.RESULT_OK, new Intent());
        assertEquals(0, code("ShareLinkCallback"));
        bridge.shareLink(10, "https://game.example/news", "Come play");
        play(Activity.RESULT_CANCELED, null);
        assertEquals(42002, code("ShareLinkCallback"));

        // Target 15 answers 0 at once and opens an intent whose data holds the text and link,
        // URL-encoded.
        bridge.shareLink(15, "https://game.example/news", "Come play");
        assertEquals(0, code("ShareLinkCallback"));
        assertTrue(nextStarted().getData().toString().contains("Come%20play%20https%3A%2F%2Fgame.example%2Fnews"));

        // Target 19 fails with 45001 until its app package is installed; after that it opens a
        // text link carrying the URL.
        bridge.shareLink(19, "https://game.example/news", "");
        assertEquals(45001, code("ShareLinkCallback"));
        install("jp.naver.line.android");
        bridge.shareLink(19, "https://game.example/news", "");
        assertEquals(0, code("ShareLinkCallback"));
        assertEquals("line://msg/text/https://game.example/news", nextStarted().getData().toString());
    }

    @Test
    public void sharePhotoFromBytesAndFromUrl() throws Exception {
        // Photo bytes sent through target 10 go to a dialog, which is then confirmed with
        // RESULT_OK.
        bridge.sharePhoto(10, png(), 8, null, "My base", null);
        play(Activity.RESULT_OK, new Intent());
        assertEquals(0, code("SharePhotoCallback"));

        install("com.instagram.android");
        // A photo given by URL is downloaded from the server first, then handed to the installed
        // app as a stream extra.
        bridge.sharePhoto(17, null, 0, "https://cdn.studio.example/photo.png", "", null);
        assertEquals(0, code("SharePhotoCallback"));
        Intent instagram = nextStarted();
        assertEquals("com.instagram.android", instagram.getPackage());
        assertNotNull(instagram.getParcelableExtra(Intent.EXTRA_STREAM));

        install("jp.naver.line.android");
        // For target 19 the app is named through the intent's component rather than its package.
        bridge.sharePhoto(19, png(), 8, null, "", null);
        assertEquals(0, code("SharePhotoCallback"));
        assertEquals("jp.naver.line.android", nextStarted().getComponent().getPackageName());

        // Target 15 takes a URL photo together with text and a link, and answers 0 without any
        // dialog being played.
        bridge.sharePhoto(15, null, 0, "https://cdn.studio.example/photo.png", "My base", "https://game.example");
        assertEquals(0, code("SharePhotoCallback"));
    }

    @Test
    public void sharePhotoErrorsHaveTheirCodes() throws Exception {
        // Without the apps installed, each of these targets fails with its own code.
        bridge.sharePhoto(17, png(), 8, null, "", null);
        assertEquals(44001, code("SharePhotoCallback"));
        bridge.sharePhoto(19, png(), 8, null, "", null);
        assertEquals(45001, code("SharePhotoCallback"));

        install("com.instagram.android");
        install("jp.naver.line.android");
        // With the apps installed, a photo URL that the server is not set up to serve fails with a
        // different code for each target.
        bridge.sharePhoto(17, null, 0, "https://cdn.studio.example/missing.png", "", null);
        assertEquals(44003, code("SharePhotoCallback"));
        bridge.sharePhoto(19, null, 0, "https://cdn.studio.example/missing.png", "", null);
        assertEquals(45003, code("SharePhotoCallback"));
        bridge.sharePhoto(15, null, 0, "https://cdn.studio.example/missing.png", "", null);
        assertEquals(41003, code("SharePhotoCallback"));
    }

    @Test
    public void friendsInvitesAndRequests() throws Exception {
        // Login through target 10 is answered by a played dialog result that carries an id, name,
        // token and a JSON list of friends.
        bridge.login(10);
        play(Activity.RESULT_OK, new Intent().putExtra("id", "11").putExtra("name", "Ann").putExtra("token", "t")
                .putExtra("friends", "[{\"id\": \"12\", \"name\": \"Bob\"}]"));
        awaitPassport(0);
        // Sets a 64-pixel avatar for target 10, which then shows in each friend's picture URL.
        platform.setAvatarSize(64, 10);
        bridge.friends(10);
        JSONObject friends = awaitJson("FriendsCallback");
        JSONObject bob = friends.getJSONArray("friends").getJSONObject(0);
        // Friend fields are renamed on the way to Unity: id becomes openId and name becomes
        // nickname.
        assertEquals("12", bob.getString("openId"));
        assertEquals("Bob", bob.getString("nickname"));
        assertTrue(bob.getString("avatarUrl").endsWith("/12/picture?width=64&height=64"));

        bridge.invite("Join", "Play with me");
        // The invite dialog's request id and recipient list come back as requestId and recipients.
        play(Activity.RESULT_OK, new Intent().putExtra("request_id", "req-1")
                .putStringArrayListExtra("to", new ArrayList<>(Arrays.asList("12"))));
        JSONObject invite = awaitJson("InviteCallback");
        assertEquals("req-1", invite.getString("requestId"));
        assertEquals("12", invite.getJSONArray("recipients").getString(0));

        // A cancelled request dialog gives 42002, the same code as a cancelled share.
        bridge.request("Help", "Send energy", "energy", "[\"12\"]", 1);
        play(Activity.RESULT_CANCELED, null);
        assertEquals(42002, code("RequestCallback"));
    }

    @Test
    public void communityPagesOpenTheAppOrTheWeb() {
        // Without its app, target 10 opens a web page; once the app is installed, it opens an app
        // link addressed to that package.
        platform.showCommunity(10);
        assertEquals("https://www.facebook.com/dravorio.game", nextStarted().getData().toString());
        install("com.facebook.katana");
        platform.showCommunity(10);
        Intent app = nextStarted();
        assertEquals("fb://page/100000000000002", app.getData().toString());
        assertEquals("com.facebook.katana", app.getPackage());

        // Target 18 opens the installed video app, while 15 and 17, with no app installed, open
        // web pages.
        install("com.google.android.youtube");
        platform.showCommunity(18);
        assertEquals("com.google.android.youtube", nextStarted().getPackage());
        platform.showCommunity(15);
        assertEquals("https://twitter.com/dravorio_game", nextStarted().getData().toString());
        platform.showCommunity(17);
        assertEquals("https://www.instagram.com/dravorio.game", nextStarted().getData().toString());
    }

    @Test
    public void storeReviewInstalledAppsAndVersions() {
        // Store review opens the store page for this app's own package id.
        platform.storeReview();
        assertEquals("https://play.google.com/store/apps/details?id=com.dravorio.sdk", nextStarted().getData().toString());
        // isPackageInstalled takes the same target number and reports whether that target's app is
        // present.
        assertFalse(platform.isPackageInstalled(17));
        install("com.instagram.android");
        assertTrue(platform.isPackageInstalled(17));
        // The app version and the SDK version come back equal here.
        assertEquals("2.5.5", platform.getAppVersion());
        assertEquals("2.5.5", platform.getSDKVersion());
    }
}
