/*
 * Stand-in for the Unity engine's UnityPlayer. The engine delivers UnitySendMessage to a method of
 * a GameObject; here each message is written to android.util.Log under the tag "Unity", where a
 * run or a test reads it.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + " " + message);
    }
}
