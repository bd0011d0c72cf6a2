/*
 * Stand-in for the support library's ViewCompat: setElevation on the platform's View.
 */
package android.support.v4.view;

import android.view.View;

public class ViewCompat {

    public static void setElevation(View view, float elevation) {
        // Needs API 21; the library does nothing on older platforms.
        view.setElevation(elevation);
    }
}
