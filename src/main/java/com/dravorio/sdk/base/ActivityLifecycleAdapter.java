package com.dravorio.sdk.base;

import android.app.Activity;
import android.content.Intent;

/**
 * Host activity events with empty defaults; a part overrides the ones it needs.
 */
public class ActivityLifecycleAdapter {
    public void onCreate(Activity activity) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
