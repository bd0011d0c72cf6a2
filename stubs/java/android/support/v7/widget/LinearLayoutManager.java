/*
 * Stand-in for the support library's LinearLayoutManager: the orientation that RecyclerView lays
 * its items out in.
 */
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int VERTICAL = LinearLayout.VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    /**
     * The stand-in list does not scroll; it always shows its items from the first one.
     */
    public void scrollToPosition(int position) {
    }
}
