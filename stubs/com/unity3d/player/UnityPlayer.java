// Stand-in for Unity's engine, which is not served here: each message that the game would
// receive is written to the log as one line, "<game object>.<method> <message>".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("UnityPlayer", gameObject + "." + methodName + " " + message);
    }
}
