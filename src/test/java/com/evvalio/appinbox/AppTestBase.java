package com.evvalio.appinbox;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnerix.ace.MainActivity;
import com.evvalio.appinbox.sessions.ConnectionStateWatcher;
import com.evvalio.appinbox.utils.AIBSharedPreference;
import com.evvalio.appinbox.utils.StringConstants;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppHost;
import standin.StandInServer;

/**
 * Each test gets a new stand-in server on the same port (the app reads its URLs once) and an
 * SDK without the state that earlier tests left in its static fields.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static so it outlives each test instance, and every later test asks for the first server's
     * port again.
     */
    private static int port;
    protected StandInServer server;
    protected Application app;

    @Before
    public void startServerAndResetSdk() throws Exception {
        server = AppHost.startServer(port);
        port = server.port();
        app = RuntimeEnvironment.getApplication();
        // Stops a dispatcher left running by the previous test before its fields are reset.
        if (AppInbox.sJobDispatcher != null) {
            AppInbox.sJobDispatcher.stop();
        }
        // These statics survive between tests in one process, so each is set back to its starting
        // value.
        AppInbox.isActive = false;
        AppInbox.sBackgroundingTime = 0;
        AppInbox.sSessionTimeout = 30000;
        StringConstants.HAS_ANDROID_AD_ID = false;
        // Nulled so the next getInstance binds to this test's application context.
        setStatic(AIBSharedPreference.class, "sInstance");
        // Cleared so the watcher holds nothing from an earlier test's application.
        setStatic(ConnectionStateWatcher.class, "sNetworkStateReceiver");
        setStatic(ConnectionStateWatcher.class, "sConnectivityManager");
        // Without a default handler, ACRA ends the process on an uncaught exception.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void setStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The field is static, so the target object is null.
        field.set(null, null);
    }

    protected static void waitFor(BooleanSupplier done) throws Exception {
        // Fails the test when AppHost.waitFor reports that the condition never held.
        assertTrue(AppHost.waitFor(done));
    }

    /** Launches the app and waits until registration has stored the user id. */
    protected MainActivity startApp() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The user id is stored only once registration has finished.
        waitFor(() -> userId() != null);
        return activity;
    }

    protected AIBSharedPreference prefs() {
        return AIBSharedPreference.getInstance(app);
    }

    protected String userId() {
        return prefs().getStringValue(StringConstants.PREF_USER_ID);
    }

    /** Waits for the count-th request under that name and returns it. */
    protected Map<String, String> received(String name, int count) throws Exception {
        // count is 1-based: 1 waits for the first request under that name.
        waitFor(() -> server.received(name).size() >= count);
        return server.received(name).get(count - 1);
    }

    /** The view under root that shows exactly that text. */
    protected static <T extends TextView> T withText(View root, String text) {
        // Searches depth-first, so the first match in child order wins. Returns null when nothing
        // matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            // Unchecked: a caller asking for the wrong TextView subtype gets a ClassCastException
            // at its own assignment.
            @SuppressWarnings("unchecked")
            T view = (T) root;
            return view;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T view = withText(((ViewGroup) root).getChildAt(i), text);
                if (view != null) {
                    return view;
                }
            }
        }
        return null;
    }
}
