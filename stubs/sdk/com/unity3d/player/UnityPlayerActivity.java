/*
 * Stand-in for the Unity engine's UnityPlayerActivity, the activity that hosts the game. It shows
 * nothing here; the host's Java code runs on it as on the real one.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
