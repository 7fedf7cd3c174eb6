/*
 * Drives the SDK from a script under Robolectric. run reads each command line, handles result,
 * click and open itself, and passes every other line to call; settle then runs the main looper and
 * print reports what that step caused. print also records state that later commands depend on:
 * mPending, which a result line answers, and mLastShown, which click taps. Those commands
 * therefore only work after a step that produced them. mTargets keeps one receiver per class
 * across lines, while mShown and mPrinted stop a notification or log entry from printing twice.
 */
package com.dravorio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.dravorio.sdk.PZPlatform;
import com.dravorio.sdk.unity.PZUnityActivity;
import com.dravorio.sdk.unity.PZUnityBridge;
import com.dravorio.sdk.utils.Convert;
import com.dravorio.stub.StubServer;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Unity's part: starts the server stand-in, launches the game's activity, replays the calls
 * in the file named by -Dcalls (one "Class.method args" a line, called by reflection as Unity's
 * AndroidJavaObject.Call does) and prints every UnitySendMessage, the screens started, the
 * notifications posted and what the stand-ins would send. "result ok|cancel key=value ..." hands
 * the last screen started for result its result, as the user would; "click" taps the last
 * notification; "open URI" opens the game with a link.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * The stand-ins whose log lines show what the real service would be sent.
     */
    private static final List<String> STAND_INS = Arrays.asList("Adjust", "FirebaseAnalytics", "Crashlytics",
            "FacebookEvents", "Bugly", "PlayBilling", "ChatService");
    /**
     * Receiver per class for instance methods. It is seeded in run with the bridge and the
     * platform, and target() adds the rest the first time each class is called.
     */
    private final Map<Class<?>, Object> mTargets = new HashMap<>();
    /**
     * Controller of the launched game activity, used to deliver the intents of click and open as
     * new intents.
     */
    private ActivityController<PZUnityActivity> mGame;
    /**
     * The game activity. It is the Context handed to every Context parameter, and its started
     * screens are what print watches.
     */
    private PZUnityActivity mActivity;
    /**
     * Notifications already printed. getAllNotifications returns every posted one on each round,
     * so this set is what makes each print once.
     */
    private final Set<Notification> mShown = new HashSet<>();
    /**
     * Newest notification first seen by print; the click command taps this one.
     */
    private Notification mLastShown;
    /**
     * Newest screen started for result with a non-negative request code, set by print and cleared
     * once a result line answers it.
     */
    private ShadowActivity.IntentForResult mPending;
    /**
     * Index of the next ShadowLog entry to examine, so later rounds skip entries already looked
     * at.
     */
    private int mPrinted;

    @Test
    public void run() throws Exception {
        // Started before the activity is set up, so the server is already running during the
        // activity's setup.
        StubServer.start();
        // setup() drives the new activity through create, start and resume before any script line
        // runs.
        mGame = Robolectric.buildActivity(PZUnityActivity.class).setup();
        mActivity = mGame.get();
        mTargets.put(PZUnityBridge.class, new PZUnityBridge());
        mTargets.put(PZPlatform.class, PZPlatform.getInstance());
        // Without -Dcalls, the path example/calls.txt is read relative to the working directory.
        for (String line : Files.readAllLines(new File(System.getProperty("calls", "example/calls.txt")).toPath())) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped without being echoed or settled.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (line.startsWith("result ")) {
                // substring(7) drops "result ", so "result ok code=7" passes "ok code=7".
                handBackResult(line.substring(7).trim());
            } else if (line.equals("click")) {
                // Delivers the intent saved in the newest notification's content PendingIntent to
                // the game as a new intent. A notification must have been printed by an earlier
                // step.
                mGame.newIntent(shadowOf(mLastShown.contentIntent).getSavedIntent());
            } else if (line.startsWith("open ")) {
                // The rest of the line becomes the data URI of an ACTION_VIEW intent handed to the
                // running game via onNewIntent.
                mGame.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(line.substring(5).trim())));
            } else {
                call(line);
            }
            // Each command is settled before the next one is read, so its output appears under its
            // own "> " echo.
            settle();
        }
    }

    /**
     * Takes the first public method, inherited ones included, whose name matches and whose
     * parameter count equals the token count. Among overloads with the same count, the order of
     * getMethods decides, and that order is not specified.
     */
    private void call(String line) throws Exception {
        int space = line.indexOf(' ');
        String name = space < 0 ? line : line.substring(0, space);
        // For example, PZUnityBridge.login 1 {"a":[2]} gives the name PZUnityBridge.login and the
        // tokens 1 and {"a":[2]}.
        List<String> args = tokens(space < 0 ? "" : line.substring(space + 1));
        // lastIndexOf lets fully qualified class names work: the part before the last dot is the
        // class and the part after it is the method. The name must contain a dot.
        int dot = name.lastIndexOf('.');
        Class<?> type = classOf(name.substring(0, dot));
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name.substring(dot + 1)) && method.getParameterCount() == args.size()) {
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = convert(method.getParameterTypes()[i], args.get(i));
                }
                // Static methods are invoked with a null receiver, so no instance is created for
                // them.
                Object target = Modifier.isStatic(method.getModifiers()) ? null : target(type);
                try {
                    // Conversion and access errors are outside the catch below; they propagate and
                    // end the run.
                    Object result = method.invoke(target, values);
                    if (method.getReturnType() != void.class) {
                        // A null return prints as "= null"; void methods print nothing.
                        System.out.println("  = " + result);
                    }
                } catch (InvocationTargetException e) {
                    // Only exceptions thrown inside the called method land here; the cause is
                    // printed and the script continues.
                    System.out.println("  ! " + e.getCause());
                }
                return;
            }
        }
        System.out.println("  ! no method " + name + " with " + args.size() + " arguments");
    }

    /**
     * Tries the name as given, then under each SDK package in the listed order, and returns the
     * first class found. A bare name such as PZUnityBridge therefore resolves without its package.
     */
    private static Class<?> classOf(String name) throws ClassNotFoundException {
        for (String prefix : new String[]{"", "com.dravorio.sdk.", "com.dravorio.sdk.unity.", "com.dravorio.sdk.account."}) {
            try {
                return Class.forName(prefix + name);
            } catch (ClassNotFoundException e) {
                // next package
            }
        }
        // Propagates out of call and run, so an unknown class ends the whole script.
        throw new ClassNotFoundException(name);
    }

    /**
     * The bridge or platform, an activity of the class (launched at its first call), or what the
     * class's getInstance() gives.
     */
    @SuppressWarnings("unchecked")
    private Object target(Class<?> type) throws Exception {
        Object target = mTargets.get(type);
        if (target == null) {
            // An activity class is built and set up once here and then reused. Any other class
            // must have a public static no-argument getInstance(), or getMethod throws.
            target = Activity.class.isAssignableFrom(type)
                    ? Robolectric.buildActivity((Class<Activity>) type).setup().get()
                    : type.getMethod("getInstance").invoke(null);
            // Cached so later instance calls on the same class reach the same object.
            mTargets.put(type, target);
        }
        return target;
    }

    /**
     * The checks run in order. A Context parameter always receives mActivity, whatever the token
     * says; only after that does the token null give null for any type.
     */
    private Object convert(Class<?> type, String text) throws Exception {
        if (Context.class.isAssignableFrom(type)) {
            return mActivity;
        } else if (text.equals("null")) {
            return null;
        } else if (type == int.class) {
            return Integer.parseInt(text);
        } else if (type == long.class) {
            return Long.parseLong(text);
        } else if (type == boolean.class) {
            // parseBoolean is true only for "true" in any letter case; every other token gives
            // false.
            return Boolean.parseBoolean(text);
        } else if (type == float.class) {
            return Float.parseFloat(text);
        } else if (type == byte[].class) {
            // "@path" reads the named file's bytes; any other token is decoded as Base64 text.
            return text.startsWith("@") ? Files.readAllBytes(new File(text.substring(1)).toPath())
                    : Base64.decode(text, Base64.DEFAULT);
        } else if (type == List.class) {
            JSONArray array = new JSONArray(text);
            List<String> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
            return list;
        } else if (Map.class.isAssignableFrom(type)) {
            // The parsed map is copied into a fresh HashMap.
            return new HashMap<>(Convert.json2Map(text));
        } else if (type == JSONObject.class) {
            return new JSONObject(text);
        }
        // Strings and every type not listed above receive the token text unchanged.
        return text;
    }

    /**
     * Words split at spaces; "quoted text" and {...} or [...] JSON stay whole.
     */
    private static List<String> tokens(String text) {
        List<String> tokens = new ArrayList<>();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            // Spaces are skipped one at a time, so runs of spaces never produce empty tokens.
            if (c == ' ') {
                i++;
                continue;
            }
            int end;
            if (c == '"') {
                // The token runs to the next double quote and the quotes are dropped, so "hello
                // world" x gives hello world and x.
                end = text.indexOf('"', i + 1);
                tokens.add(text.substring(i + 1, end));
                i = end + 1;
                continue;
            } else if (c == '{' || c == '[') {
                // Counts brackets until depth returns to zero; end then points just past the
                // closer. For {"a":[1]}, depth goes 1, 2, 1, 0.
                int depth = 0;
                end = i;
                do {
                    char d = text.charAt(end++);
                    depth += d == '{' || d == '[' ? 1 : d == '}' || d == ']' ? -1 : 0;
                } while (depth > 0);
            } else {
                // A plain word runs to the next space, or to the end of the text when no space
                // follows.
                end = text.indexOf(' ', i);
                end = end < 0 ? text.length() : end;
            }
            // Reached by plain words and by JSON tokens; quoted text was already added and skipped
            // past above.
            tokens.add(text.substring(i, end));
            i = end;
        }
        return tokens;
    }

    private NotificationManager notifications() {
        return (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void handBackResult(String text) {
        // A result line before any screen was started for result, or after that result was already
        // answered.
        if (mPending == null) {
            System.out.println("  ! no screen is waiting for a result");
            return;
        }
        List<String> words = tokens(text);
        Intent data = new Intent();
        // Every word after the first is a key=value string extra. split with a limit of 2 keeps
        // later '=' characters in the value, so url=a=b puts a=b under url.
        for (String word : words.subList(1, words.size())) {
            String[] kv = word.split("=", 2);
            data.putExtra(kv[0], kv[1]);
        }
        // Only ok maps to RESULT_OK; any other first word sends RESULT_CANCELED.
        int resultCode = words.get(0).equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        // Hands the result to the game activity as the answer to the pending request it made.
        shadowOf(mActivity).receiveResult(mPending.intent, resultCode, data);
        // Cleared so a second result line reports that nothing is waiting.
        mPending = null;
    }

    /**
     * Runs the main thread's queue until nothing new has happened for a second.
     */
    private void settle() throws InterruptedException {
        int quiet = 0;
        // Ends after 10 quiet rounds in a row (about a second at 100 ms each), or after 150 rounds
        // at most (roughly 15 seconds plus idle time).
        for (int round = 0; round < 150 && quiet < 10; round++) {
            // Runs the main-thread tasks that are due now; the sleep below gives other threads
            // time to finish and post their results.
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = print();
            Thread.sleep(100);
            // Any change resets the count, so a chain of callbacks keeps settling going.
            quiet = changed ? 0 : quiet + 1;
        }
    }

    /**
     * Returns true when anything new was seen; settle uses this to decide when the app has gone
     * quiet.
     */
    private boolean print() {
        boolean changed = false;
        ShadowActivity.IntentForResult forResult;
        while ((forResult = shadowOf(mActivity).getNextStartedActivityForResult()) != null) {
            // Starts with negative request codes are not waiting for a result, so only
            // non-negative ones become pending.
            if (forResult.requestCode >= 0) {
                System.out.println("  started for result (" + forResult.requestCode + "): " + forResult.intent);
                mPending = forResult;
            }
            changed = true;
        }
        Intent started;
        while ((started = shadowOf(mActivity.getApplication()).getNextStartedActivity()) != null) {
            // A screen already reported as started for result is not printed again. filterEquals
            // compares action, data, type, component and categories, not extras.
            if (mPending == null || !started.filterEquals(mPending.intent)) {
                System.out.println("  started: " + started);
            }
            changed = true;
        }
        for (Notification notification : shadowOf(notifications()).getAllNotifications()) {
            // add returns false for a notification seen in an earlier round, so only new ones are
            // printed and can become the click target.
            if (!mShown.add(notification)) {
                continue;
            }
            System.out.println("  notification: " + shadowOf(notification).getContentTitle() + " / "
                    + shadowOf(notification).getContentText());
            mLastShown = notification;
            changed = true;
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // Advances past every entry, but only the Unity tag and the STAND_INS tags are printed and
        // count as a change.
        for (; mPrinted < logs.size(); mPrinted++) {
            ShadowLog.LogItem item = logs.get(mPrinted);
            if (item.tag.equals("Unity")) {
                System.out.println("  Unity " + item.msg);
                changed = true;
            } else if (STAND_INS.contains(item.tag)) {
                System.out.println("  [" + item.tag + "] " + item.msg);
                changed = true;
            }
        }
        return changed;
    }
}
