/*
 * Stand-in for the support library's RecyclerView (android.support.v7.widget), which Maven
 * Central does not serve: a list laid out by its LinearLayoutManager's orientation that, on
 * setAdapter, creates and binds one view holder per item. It neither recycles nor scrolls.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class RecyclerView extends LinearLayout {

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setLayoutManager(LayoutManager layout) {
        // The orientation is read once here; later setOrientation calls on the manager have no
        // effect, unlike the library.
        setOrientation(layout.mOrientation);
    }

    /**
     * Every item has its own view here, so the size never depends on the adapter's contents.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    /**
     * Items are added without animation.
     */
    public void setItemAnimator(ItemAnimator animator) {
    }

    public <VH extends ViewHolder> void setAdapter(Adapter<VH> adapter) {
        removeAllViews();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            VH holder = adapter.onCreateViewHolder(this, 0);
            adapter.onBindViewHolder(holder, position);
            addView(holder.itemView);
        }
    }

    /**
     * The adapter position of an item view, or -1 when it is not an item of this list.
     */
    public int getChildPosition(View child) {
        return indexOfChild(child);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
        int mOrientation = VERTICAL;
    }

    public abstract static class ItemAnimator {
    }
}
