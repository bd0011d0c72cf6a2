/*
 * Stand-in for the support library's FragmentTransaction: add() and commit() only.
 */
package android.support.v4.app;

public class FragmentTransaction {
    private final FragmentManager mManager;
    int mContainerViewId;
    Fragment mFragment;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        mContainerViewId = containerViewId;
        mFragment = fragment;
        return this;
    }

    public int commit() {
        mManager.mPending.add(this);
        // Always 0 here; the library returns a negative number without a back stack.
        return 0;
    }
}
