/*
 * Stand-in for the Unity engine's player view, which is not available here. It draws nothing;
 * UnitySendMessage prints each message to Unity as one line and logs it under the tag "Unity".
 */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
        int description = getResources().getIdentifier("game_view_content_description", "string", context.getPackageName());
        if (description != 0) setContentDescription(context.getString(description));
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        System.out.println("UnitySendMessage " + line);
        Log.i("Unity", line);
    }
}
