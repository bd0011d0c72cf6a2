/*
 * Stand-in for the support library's FragmentManager: runs the committed additions of
 * FragmentTransaction through the fragment lifecycle.
 */
package android.support.v4.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    private final FragmentActivity mActivity;
    final List<FragmentTransaction> mPending = new ArrayList<FragmentTransaction>();
    private final List<Fragment> mAdded = new ArrayList<Fragment>();

    FragmentManager(FragmentActivity activity) {
        mActivity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /**
     * Commits run only here, when the activity starts, unlike the support library, which runs them
     * on the main thread soon after commit.
     */
    void execPendingActions() {
        for (FragmentTransaction transaction : mPending) {
            Fragment fragment = transaction.mFragment;
            ViewGroup container = (ViewGroup) mActivity.findViewById(transaction.mContainerViewId);
            fragment.mActivity = mActivity;
            fragment.onAttach(mActivity);
            fragment.onCreate(null);
            View view = fragment.onCreateView(LayoutInflater.from(mActivity), container, null);
            if (view != null) {
                container.addView(view);
            }
            fragment.onActivityCreated(null);
            mAdded.add(fragment);
        }
        mPending.clear();
    }

    void detachAll() {
        for (Fragment fragment : mAdded) {
            fragment.onDetach();
            fragment.mActivity = null;
        }
        mAdded.clear();
    }
}
