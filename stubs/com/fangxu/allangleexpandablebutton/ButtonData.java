package com.fangxu.allangleexpandablebutton;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/** Stand-in for one button of the expandable button (see AllAngleExpandableButton). */
public class ButtonData {

    Drawable icon;
    int backgroundColor;
    float paddingDp;

    public static ButtonData buildIconButton(Context context, int iconResId, float paddingDp) {
        ButtonData data = new ButtonData();
        data.icon = ContextCompat.getDrawable(context, iconResId);
        data.paddingDp = paddingDp;
        return data;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
