/*
 * Stand-in for the support library's DefaultItemAnimator; the stand-in RecyclerView animates
 * nothing.
 */
package android.support.v7.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
