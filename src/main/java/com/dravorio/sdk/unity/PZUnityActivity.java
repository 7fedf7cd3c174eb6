/*
 * Forwards each life-cycle event of the Unity activity to PZPlatform, and passes every activity
 * result on to the platform and the three social helpers.
 */
package com.dravorio.sdk.unity;

import android.content.Intent;
import android.os.Bundle;

import com.dravorio.sdk.PZPlatform;
import com.dravorio.sdk.facebook.PZFacebookHelper;
import com.dravorio.sdk.google.PZGoogleHelper;
import com.dravorio.sdk.twitter.PZTwitterHelper;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity: hands its life-cycle to the SDK, and the results of the screens it starts
 * (sign-in, sharing, game requests) to their helpers.
 */
public class PZUnityActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PZPlatform.getInstance().onCreate(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this intent, not the one the activity was
        // first started with.
        setIntent(intent);
        PZPlatform.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PZPlatform.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PZPlatform.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The platform hears of the destroy before the Unity player's own teardown in
        // super.onDestroy runs.
        PZPlatform.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to all four receivers in this order, whatever its request code; none
        // is picked out here.
        PZPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
        PZGoogleHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        PZFacebookHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        PZTwitterHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
