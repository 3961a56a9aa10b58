// Stand-in for Unity's player view, which ships only with the Unity engine: a plain view that logs each
// message sent to the game's scripts, and finishes its activity when it quits.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    public static void UnitySendMessage(String objName, String methodName, String message) {
        Log.i("UnitySendMessage", objName + "." + methodName + ": " + message);
    }

    public void quit() {
        Log.i("UnityPlayer", "quit");
        ((Activity) getContext()).finish();
    }
}
