package com.dravorio.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.dravorio.sdk.unity.PZUnityActivity;
import com.dravorio.sdk.unity.PZUnityBridge;
import com.dravorio.stub.StubServer;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Runs the game as Unity does: the server stand-in, the game's activity and the bridge; Unity's
 * messages are read from the log the Unity stand-in writes. Each test class runs in a JVM of its
 * own (the SDK keeps process-wide state).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {
    protected StubServer server;
    protected ActivityController<PZUnityActivity> game;
    protected PZUnityActivity activity;
    protected PZUnityBridge bridge;
    private int mSeen;

    @Before
    public void startHost() throws Exception {
        server = StubServer.start();
        server.reset();
        game = Robolectric.buildActivity(PZUnityActivity.class).setup();
        activity = game.get();
        bridge = new PZUnityBridge();
    }

    protected void init() throws JSONException {
        bridge.SDKInit();
        awaitJson("PassportInitCallback");
    }

    /**
     * The text of the next message Unity gets on the callback, waiting up to ten seconds.
     */
    protected String await(String callback) {
        String prefix = "PZSDKCallback." + callback + " ";
        for (int round = 0; round < 200; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag("Unity");
            for (int i = mSeen; i < messages.size(); i++) {
                if (messages.get(i).msg.startsWith(prefix)) {
                    mSeen = i + 1;
                    return messages.get(i).msg.substring(prefix.length());
                }
            }
            sleep(50);
        }
        fail("Unity got no " + callback);
        return null;
    }

    protected JSONObject awaitJson(String callback) throws JSONException {
        return new JSONObject(await(callback));
    }

    /**
     * The result of the next PassportCallback, which must be of the given type.
     */
    protected JSONObject awaitPassport(int type) throws JSONException {
        JSONObject passport = awaitJson("PassportCallback");
        if (passport.getInt("type") != type) {
            fail("PassportCallback of type " + passport.getInt("type") + ": " + passport);
        }
        return passport.getJSONObject("result");
    }

    /**
     * The first event of that name the log server received, waiting up to twenty seconds: longer
     * than the 15 s between scheduled uploads, for an event saved while an upload was ending.
     */
    protected JSONObject awaitEvent(String name) throws JSONException {
        for (int round = 0; round < 400; round++) {
            for (JSONObject event : server.events()) {
                if (event.getString("event").equals(name)) {
                    return event;
                }
            }
            settle(50);
        }
        fail("The log server got no " + name);
        return null;
    }

    protected int received(String name) throws JSONException {
        int count = 0;
        for (JSONObject event : server.events()) {
            count += event.getString("event").equals(name) ? 1 : 0;
        }
        return count;
    }

    /**
     * Lets background work run for the given time, running the main thread's queue.
     */
    protected void settle(long millis) {
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the network away, or gives it back and tells the app, as the system does.
     */
    protected void setNetwork(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        activity.getApplicationContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void clearLog() {
        ShadowLog.clear();
        mSeen = 0;
    }

    public static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
