/*
 * Tests the officer's two checks against TrackServer: a scanned code through Survey_scan_code and
 * Survey_scan_area, and a phone number through Survey_check_phone. Each check must show the
 * person's name, a coloured status line and a Picasso picture if there is one. An unknown person
 * must show the error text. The scan screen's views are static, so they are read through the
 * class.
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** An officer checks a person, by scanned code and by phone. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest extends StubTest {

    Surveillance officer;

    @Before
    public void officerLoggedIn() {
        // Picasso.get() takes its context from this provider, so it is set up before any screen
        // loads a picture.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The officer screen gets the logged-in extras and passes its name and user id 7 on to the
        // scan screen.
        officer = Robolectric.buildActivity(Surveillance.class, HomeScreensTest.home(Surveillance.class)).setup().get();
    }

    /**
     * Unlike a place's scan, there is no status to choose; the record button sends the check at
     * once.
     */
    static void scan(Survey_scan_code screen, String code) throws Exception {
        screen.findViewById(R.id.btn_scan).performClick();
        Survey_scan_area scanArea = next(screen, Survey_scan_area.class);
        scanArea.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        assertEquals(code, Survey_scan_code.resultTextInput.getText().toString());
        assertTrue(shown(Survey_scan_code.btn_record));
        Survey_scan_code.btn_record.performClick();
    }

    @Test
    public void checksAScannedPerson() throws Exception {
        officer.findViewById(R.id.scanCode).performClick();
        Survey_scan_code screen = next(officer, Survey_scan_code.class);
        assertEquals("Ann", Survey_scan_code.place_name.getText().toString());
        assertEquals("7", Survey_scan_code.place_id.getText().toString());

        // Person 3 is shown as infected, in red. The wait ends once Picasso has set the picture
        // fetched from the server.
        scan(screen, "3");
        waitFor(() -> Survey_scan_code.personPic.getDrawable() != null);
        assertEquals("Cleo Ray", Survey_scan_code.user_info.getText().toString());
        assertEquals(" Person Is Infected And In Quarantined ", Survey_scan_code.user_status.getText().toString());
        assertEquals(Color.parseColor("#E40C0C"), Survey_scan_code.user_status.getCurrentTextColor());
        assertTrue(shown(Survey_scan_code.personPic) && shown(Survey_scan_code.user_info));

        // The unknown-code round must not leave more Volley threads alive than before it.
        long threads = volleyThreads();
        scan(screen, "99");
        waitFor(() -> shown(Survey_scan_code.errorTxt));
        assertTrue(volleyThreads() <= threads);
    }

    @Test
    public void checksAPersonByPhone() throws Exception {
        officer.findViewById(R.id.search_phone).performClick();
        Survey_check_phone screen = next(officer, Survey_check_phone.class);
        ImageView personPic = screen.findViewById(R.id.personPic);

        // An empty number gives the toast at once, with no request.
        search(screen, "");
        assertEquals(" Please Enter Phone Number ", ShadowToast.getTextOfLatestToast());

        // This person is shown as suspected, in amber, and the number field hides while the result
        // is up.
        search(screen, "0788000004");
        waitFor(() -> personPic.getDrawable() != null);
        assertEquals("Dan Moss", text(screen, R.id.user_info));
        TextView status = screen.findViewById(R.id.user_status);
        assertEquals(" Person Is Suspected And In Quarantined ", status.getText().toString());
        assertEquals(Color.parseColor("#FFC107"), status.getCurrentTextColor());
        assertTrue(shown(personPic) && !shown(screen.findViewById(R.id.UserTel)));

        // Here the record button resets the form: the number field returns and the picture hides.
        screen.findViewById(R.id.btn_record).performClick();
        assertTrue(shown(screen.findViewById(R.id.UserTel)) && !shown(personPic));

        // The wait is on the name, and the previous person's picture must not carry over to this
        // one.
        search(screen, "0788000002");
        waitFor(() -> text(screen, R.id.user_info).equals("Bob Kim"));
        assertNull(personPic.getDrawable());

        // An unknown number gets success 2, which shows the error text.
        search(screen, "0700000000");
        waitFor(() -> shown(screen.findViewById(R.id.errorTxt)));
    }
}
