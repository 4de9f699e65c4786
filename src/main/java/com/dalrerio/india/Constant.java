package com.dalrerio.india;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

/**
 * Screen scaling and text styles of the alarm-host screens. Sizes in the layout code are given for
 * a 720 x 1280 px design and scaled to the real screen.
 */
public class Constant {

    /** Design screen size in px. */
    public static final int DESIGN_WIDTH = 720;
    public static final int DESIGN_HEIGHT = 1280;

    /** Text sizes in sp. */
    public static float tv_title = 24;
    public static float tv_titlebar = 16;
    public static float tv_item = 18;
    public static float tv_bottomBtn = 18;

    /** Scales a height given for the design screen to a screen of screenHeight px. */
    public static int GetHeight(int designPx, int screenHeight) {
        return (int) (designPx * screenHeight / (float) DESIGN_HEIGHT + 0.5f);
    }

    /** Scales a width given for the design screen to a screen of screenWidth px. */
    public static int GetWidth(int designPx, int screenWidth) {
        return (int) (designPx * screenWidth / (float) DESIGN_WIDTH + 0.5f);
    }

    /** color is a colour resource id (R.color.x) or an already resolved colour value. */
    public static void setTvSty4TextView(TextView tv, float size, int color, Typeface typeface) {
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        tv.setTextColor(resolveColor(tv, color));
        tv.setTypeface(typeface);
    }

    /** color is a colour resource id (R.color.x) or an already resolved colour value. */
    public static void setTvSty4Button(Button btn, float size, int color, Typeface typeface) {
        setTvSty4TextView(btn, size, color, typeface);
    }

    private static int resolveColor(TextView tv, int color) {
        try {
            return tv.getResources().getColor(color);
        } catch (Resources.NotFoundException e) {
            // not a resource id: the caller passed the colour itself
            return color;
        }
    }
}
