/*
 * Robolectric tests for three plugin-facing pieces: the support-chat wrapper, the vibration helper
 * on the game activity and the update agent. Each test drives the real class and then checks
 * either Robolectric shadows (the vibrator pattern, started activities) or lines the code wrote to
 * the log. Log lines are read back through HostTestBase.logged, which matches a substring under
 * one tag.
 */
package com.dravorio.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.dravorio.sdk.HostTestBase.logged;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;

import com.dravorio.sdk.aihelp.PZAIHelp;
import com.obterex.androidagent.AgentActivity;
import com.wellaza.vegas.u3dplugin.MainActivity;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

    @Test
    public void supportChatShowsFaqsChatAndPlayer() {
        // The help object is a singleton, so the failed init with a null context and the later
        // successful init act on the same instance.
        PZAIHelp help = PZAIHelp.getInstance();
        help.init(null, "key", "help.example", "app-1");
        assertTrue(logged("PZAIHelp", "Init failed, context is null."));
        // A null context must stop init before the chat service is reached, which the absence of
        // an 'init' line under ChatService shows.
        assertFalse(logged("ChatService", "init"));

        help.init(Robolectric.buildActivity(MainActivity.class).setup().get(), "key", "help.example", "app-1");
        help.setPlayerInfo("role-9", "Ann", "s-1");
        help.showFAQs();
        help.showSingleFAQ("faq-3");
        // Chat is shown once with null metadata and once with a map; the test expects the map's
        // contents to appear in the log as "with {vip=2}".
        help.showElva("Support", "s-1", "role-9", "Ann", null);
        HashMap<String, Object> meta = new HashMap<>();
        meta.put("vip", 2);
        help.showElva("Support", "s-1", "role-9", "Ann", meta);
        assertTrue(logged("ChatService", "init appId=app-1"));
        assertTrue(logged("ChatService", "player id role-9"));
        // The FAQ list is expected to carry showContactButtonFlag=1 even though the test never
        // sets it.
        assertTrue(logged("ChatService", "show FAQs of app-1 {showContactButtonFlag=1}"));
        assertTrue(logged("ChatService", "show FAQ faq-3"));
        assertTrue(logged("ChatService", "show chat 'Support' for Ann (role-9) on server s-1"));
        assertTrue(logged("ChatService", "with {vip=2}"));
    }

    @Test
    public void vibrationPlaysThePatternOnce() {
        Context context = RuntimeEnvironment.getApplication();
        MainActivity.setVibrator(context);
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Android reads the pattern as alternating off and on durations in milliseconds, starting
        // with a 200 ms wait before the first buzz.
        assertArrayEquals(new long[]{200, 2000, 2000, 200, 200, 200}, shadowOf(vibrator).getPattern());
        // A repeat index of -1 means the pattern plays once and does not loop.
        assertEquals(-1, shadowOf(vibrator).getRepeat());
    }

    @Test
    public void updaterReportsVersionsInstallsAndRelaunches() throws Exception {
        AgentActivity agent = Robolectric.buildActivity(AgentActivity.class).setup().get();
        // The reply is "code$version": 1 with the version when the package is installed, and -1
        // with an empty version when it is not.
        agent.getClientVersionInfos(agent.getPackageName());
        assertTrue(logged("Unity", "ClientAutoUpdater._localVerInfoReceiver 1$2.5.5"));
        agent.getClientVersionInfos("com.no.such.game");
        assertTrue(logged("Unity", "ClientAutoUpdater._localVerInfoReceiver -1$"));

        agent.installApk("/sdcard/updates", "game.apk");
        Intent install = shadowOf(agent).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The folder and file name are joined with a slash and sent as a file: URI carrying the
        // APK MIME type.
        assertEquals("file:///sdcard/updates/game.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());

        ComponentName other = new ComponentName("com.other.app", "com.other.app.Main");
        shadowOf(agent.getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(agent.getPackageManager()).addIntentFilterForActivity(other, launcher);
        // A replaced package other than the game's own must relaunch nothing, even though that
        // package has a launcher activity.
        agent.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.other.app")));
        // The broadcast is delivered on the main looper, so the looper is idled before the result
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(agent.getApplication()).getNextStartedActivity());
        // Only a replacement of the game's own package logs the auto-install line and starts its
        // main activity.
        agent.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + agent.getPackageName())));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("Unity", "ClientAutoUpdater._androidMsgHandler Package to auto-install: " + agent.getPackageName()));
        Intent relaunch = shadowOf(agent.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, relaunch.getAction());
        // The start is made from the application context, which Android accepts only with
        // FLAG_ACTIVITY_NEW_TASK set.
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
