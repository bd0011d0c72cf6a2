/*
 * Stand-in for the support library's Fragment (android.support.v4.app), which Maven Central does
 * not serve at the level the app calls: only the members the app calls, driven by FragmentActivity.
 */
package android.support.v4.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    private Bundle mArguments;
    FragmentActivity mActivity;

    /**
     * Never throws; the support library rejects this on an active fragment.
     */
    public void setArguments(Bundle args) {
        mArguments = args;
    }

    public final Bundle getArguments() {
        return mArguments;
    }

    public final FragmentActivity getActivity() {
        return mActivity;
    }

    /**
     * The stand-in's activity never recreates its fragments, so every instance is kept anyway.
     */
    public void setRetainInstance(boolean retain) {
    }

    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onDetach() {
    }
}
