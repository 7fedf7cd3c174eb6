/*
 * Stand-in for the Unity engine's UnityPlayerProxyActivity, the older host activity of the game.
 * It shows nothing here; the plug-in's Java code runs on it as on the real one.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerProxyActivity extends Activity {
}
