/*
 * Scales sizes by static width and height multipliers that start at 0. Until they are set, getH
 * returns 0 and getW returns 1. getSp ignores the context and scales by width, and getDp truncates
 * dp times the display density.
 */
package com.evvalio.appinbox.utils;

import android.content.Context;

public class Dim {
    public static float wMultiplier = 0;
    public static float hMultiplier = 0;
    public static float wReference = 765;
    public static float hReference = 1280;
    public static boolean isLandscape = false;

    public static int getH(int hImg) {
        return (int) (hImg * hMultiplier);
    }

    public static int getW(int wImg) {
        // The floor of 1 keeps a width from vanishing, so with a multiplier of 0.5 an input of 1
        // still gives 1.
        return  Math.max(1, (int) (wImg * wMultiplier));
    }

	public static int getDp(int dp, Context context) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale);
	}

    public static int getSp(int sp, Context context) {
        return getW(sp);
    }
}
