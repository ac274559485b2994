// Stand-in for Unity's engine class (served by no registry): only the members this plug-in calls.
// A message sent to Unity is written to the Android log (tag "Unity") so a run or a test can read it.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + ": " + message);
    }
}
