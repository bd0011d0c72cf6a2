package com.alnerix.ace;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.evvalio.appinbox.AppInbox;
import com.evvalio.appinbox.model.Gender;

/**
 * The launcher: lists the events and starts the inbox SDK.
 */
public class MainActivity extends FragmentActivity
        implements NonExecutiveEventsFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on a fresh start. After recreation the fragment manager restores the fragment, and
        // adding it again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, NonExecutiveEventsFragment.newInstance(0, getString(R.string.app_name), false))
                    .commit();
        }
        // No profile data is passed: the SDK registers the device alone.
        AppInbox.startInbox(this, getString(R.string.inbox_app_id), getString(R.string.gcm_sender_id),
                null, null, null, null, null, null, Gender.BOTH, 0);
    }

    /**
     * Required by the fragment's listener interface. The activity does nothing with the uri.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
