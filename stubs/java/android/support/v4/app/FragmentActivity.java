/*
 * Stand-in for the support library's FragmentActivity: fragments added through its
 * FragmentManager are attached, created and shown in their container when the activity starts,
 * and detached when it is destroyed.
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    private final FragmentManager mFragments = new FragmentManager(this);

    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mFragments.execPendingActions();
    }

    @Override
    protected void onDestroy() {
        mFragments.detachAll();
        super.onDestroy();
    }
}
