/*
 * The app's start under Robolectric, its host here: starts the stand-in server with the data
 * files in stubs/data, launches MainActivity, waits for the events list and the registration,
 * prints what the screen shows and saves it as target/screen.png. waitFor does what the device
 * would: it runs the main thread's queue as the clock moves on and starts the services that were
 * asked for. Tests use it too.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnerix.ace.MainActivity;
import com.alnerix.ace.R;
import com.evvalio.appinbox.utils.AppInBoxWS;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    /** Starts the stand-in server on the port given (0 for a free one); the app's URLs point at it. */
    public static StandInServer startServer(int port) throws Exception {
        StandInServer server = StandInServer.start(port, new File("stubs/data"));
        System.setProperty("appinbox.ws.url", server.url() + "/webservice/");
        System.setProperty("ace.events.url", server.url() + "/php/get_events.php");
        keepResponseHandlers();
        return server;
    }

    private static final List<ResponseHandlerInterface> HANDLERS = Collections.synchronizedList(new ArrayList<>());

    /**
     * The HTTP library holds each response handler weakly until the main thread handles its
     * answer, which this host does only in waitFor: the host keeps them until the next start.
     */
    private static void keepResponseHandlers() throws Exception {
        HANDLERS.clear();
        Field client = AppInBoxWS.class.getDeclaredField("client");
        client.setAccessible(true);
        client.set(null, new AsyncHttpClient() {
            @Override
            protected RequestHandle sendRequest(DefaultHttpClient httpClient, HttpContext httpContext,
                    HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface handler, Context context) {
                HANDLERS.add(handler);
                return super.sendRequest(httpClient, httpContext, uriRequest, contentType, handler, context);
            }
        });
    }

    /** Runs the main thread's queue and the started services until done, or 15 s have passed. */
    public static boolean waitFor(BooleanSupplier done) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            // The clock moves on as it waits, so delayed and recurring tasks come due too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            startServices();
            Thread.sleep(10);
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static void startServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> service =
                    (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        }
    }

    @Test
    public void start() throws Exception {
        StandInServer server = startServer(0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyc_view_events);
        TextView noEvents = activity.findViewById(R.id.tv_no_events_nonex);
        waitFor(() -> (list.getChildCount() > 0 || noEvents.length() > 0)
                && !server.received("update_device_id").isEmpty());

        View screen = activity.getWindow().getDecorView();
        System.out.println("The screen shows:");
        printTexts(screen);
        System.out.println("The stand-in server knows the users " + server.users.keySet());

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved the screen as " + png.getAbsolutePath());
        server.stop();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
