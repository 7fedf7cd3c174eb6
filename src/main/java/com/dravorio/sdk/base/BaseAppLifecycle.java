/*
 * Hands each host-activity callback on to a static, duplicate-free list of registered adapters. It
 * iterates over a snapshot taken under the class lock, so adapters may register or unregister
 * during dispatch. onCreate and onResume record the activity in mActivity before dispatching, so
 * the field is already current when the parts run.
 */
package com.dravorio.sdk.base;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the host activity's events, keeps that activity in mActivity and hands every event on
 * to the parts registered with addActivityLifecycle.
 */
public abstract class BaseAppLifecycle extends ActivityLifecycleAdapter {
    /**
     * Shared by every instance of every subclass; adapters are called in the order they
     * registered.
     */
    private static final List<ActivityLifecycleAdapter> sLifecycles = new ArrayList<>();

    protected Activity mActivity;

    /**
     * A second registration of the same adapter is ignored, because contains compares with equals,
     * so repeated calls such as initialize are harmless.
     */
    public static synchronized void addActivityLifecycle(ActivityLifecycleAdapter lifecycle) {
        if (!sLifecycles.contains(lifecycle)) {
            sLifecycles.add(lifecycle);
        }
    }

    public static synchronized void removeActivityLifecycle(ActivityLifecycleAdapter lifecycle) {
        sLifecycles.remove(lifecycle);
    }

    /**
     * A copy, so a part may remove itself while an event is handed on.
     */
    private static synchronized List<ActivityLifecycleAdapter> lifecycles() {
        // Because the copy is taken under the lock, an adapter added during dispatch receives only
        // later events.
        return new ArrayList<>(sLifecycles);
    }

    @Override
    public void onCreate(Activity activity) {
        mActivity = activity;
        for (ActivityLifecycleAdapter lifecycle : lifecycles()) {
            lifecycle.onCreate(activity);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        for (ActivityLifecycleAdapter lifecycle : lifecycles()) {
            lifecycle.onNewIntent(intent);
        }
    }

    @Override
    public void onResume(Activity activity) {
        mActivity = activity;
        for (ActivityLifecycleAdapter lifecycle : lifecycles()) {
            lifecycle.onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        for (ActivityLifecycleAdapter lifecycle : lifecycles()) {
            lifecycle.onPause(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        for (ActivityLifecycleAdapter lifecycle : lifecycles()) {
            lifecycle.onDestroy(activity);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityLifecycleAdapter lifecycle : lifecycles()) {
            lifecycle.onActivityResult(requestCode, resultCode, data);
        }
    }
}
