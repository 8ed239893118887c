// Stand-in for the Unity engine's player (not rebuilt here): its view is a plain area in a solid colour
// with the word "Unity", so a run can see where the engine would draw.
package com.unity3d.player;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class UnityPlayer {

    private final TextView view;

    public UnityPlayer(Context context) {
        view = new TextView(context);
        view.setText("Unity");
        view.setTextColor(Color.WHITE);
        view.setTextSize(48);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(34, 68, 136));
    }

    public View getView() {
        return view;
    }
}
