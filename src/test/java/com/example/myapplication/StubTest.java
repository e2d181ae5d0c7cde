/*
 * Base class for tests that need TrackServer. It starts the server once per JVM and provides
 * waitFor, through which every other wait helper polls, so that asynchronous replies reach the
 * screens. next builds the following screen from the intent the previous one started. Visits
 * recorded by any test stay on the server for the rest of the run.
 */
package com.example.myapplication;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import stubs.TrackServer;

/** Starts the back end's stand-in for the tests that talk to it, and waits for its answers. */
public abstract class StubTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs before each subclass's tests; start() ignores every call after the first.
        TrackServer.start();
    }

    /** Runs the main looper, where Volley and Picasso deliver, until done holds or 10 s have passed. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round advances the paused main looper's clock by 10 ms, running posted callbacks.
        // It then sleeps 10 ms of real time so Volley's network threads can progress. 1000 rounds
        // bound both at about 10 s.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // Checked once more so that a timeout fails the test rather than returning quietly.
        assertTrue(done.getAsBoolean());
    }

    /** The screen that this one started last, once it has started it. */
    static <T extends Activity> T next(Activity from, Class<T> screen) throws InterruptedException {
        waitFor(() -> {
            // peek leaves the intent in place, so an earlier intent for another screen blocks this
            // wait until timeout. Only after the match does getNextStartedActivity consume it.
            Intent intent = shadowOf(from).peekNextStartedActivity();
            return intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName());
        });
        return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Looks a phone number up, as the phone screens' search button does. */
    static void search(Activity screen, String phone) {
        ((EditText) screen.findViewById(R.id.UserTel)).setText(phone);
        // The phone screens reuse the id btn_scan for their search button.
        screen.findViewById(R.id.btn_scan).performClick();
    }

    /** Volley's network threads now alive: each started request queue has four. */
    static long volleyThreads() {
        // Counts across the whole JVM, so tests compare before and after a step rather than
        // against a fixed number.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Records a visit as a place's scan does, straight through record.php. */
    static void record(String userId, String placeId) throws Exception {
        // A blocking HttpURLConnection on the test thread means the visit is stored before this
        // returns; setDoOutput makes it a POST.
        HttpURLConnection post = (HttpURLConnection) new URL("https://contact-log.example/track/record.php").openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            // Ids go unencoded, so they must not contain & or =.
            out.write(("scan_result=" + userId + "&place_id=" + placeId + "&status_data=0").getBytes(StandardCharsets.UTF_8));
        }
        // Every reply of record.php has the success key, even for an unknown person, so this
        // asserts only that the server answered.
        assertTrue(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("success"));
    }
}
