/*
 * Checks the User screen's quarantine warning against visits posted straight to record.php. It
 * reads the raw replies of the periodic check from the log tag tagconvertstr.
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The User screen's quarantine warning, checked every 5 s while it is shown. */
@RunWith(RobolectricTestRunner.class)
public class WarningTest extends StubTest {

    static User userScreen(String userId) {
        // Replaces the user_id extra from home(), so each test picks whom the screen checks for.
        return Robolectric.buildActivity(User.class, HomeScreensTest.home(User.class).putExtra("user_id", userId))
                .setup().get();
    }

    @Test
    public void warnsWhenAQuarantinedPersonWasAtAPlaceTheUserVisited() throws Exception {
        // Users 2 and 3 both visit place 11 and 3 is quarantined, so check.php answers 1 for user
        // 2. The warning starts hidden and appears once the first reply arrives.
        record("2", "11");
        record("3", "11");
        User user = userScreen("2");
        assertEquals(View.GONE, user.findViewById(R.id.txtWarning).getVisibility());
        waitFor(() -> user.findViewById(R.id.txtWarning).getVisibility() == View.VISIBLE);

        // A later periodic check logs again, and the thread count must not grow between checks.
        long threads = volleyThreads();
        ShadowLog.clear();
        waitFor(() -> !ShadowLog.getLogsForTag("tagconvertstr").isEmpty());
        assertTrue(volleyThreads() <= threads);
    }

    @Test
    public void noWarningWithoutSuchAPlace() throws Exception {
        record("1", "10");
        // Clearing the log first makes the first entry this screen's reply. Place 10 has no
        // quarantined visitor, so it reads success 0, bracketed by the logging line.
        ShadowLog.clear();
        User user = userScreen("1");
        waitFor(() -> !ShadowLog.getLogsForTag("tagconvertstr").isEmpty());
        assertEquals("[{\"success\":\"0\"}]", ShadowLog.getLogsForTag("tagconvertstr").get(0).msg);
        assertEquals(View.GONE, user.findViewById(R.id.txtWarning).getVisibility());
    }
}
