// Stand-in for Unity's player activity, which ships only with the Unity engine: its content view is the player.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        // Unlike Unity's, this forwards no lifecycle events.
        setContentView(mUnityPlayer);
    }
}
