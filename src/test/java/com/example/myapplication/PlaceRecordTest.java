/*
 * Tests a place account end to end. The place's screen opens CodeScan or Search_phone, a person is
 * found by scanned code or by phone, and the visit is posted to record.php, whose stored visits
 * are then checked. ScanArea writes into CodeScan's static views, so the test reads results
 * through the class and uses the CodeScan instance only to start the scanner.
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.RadioButton;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.TrackServer;

/** A place records its visitors, by scanned code and by phone. */
@RunWith(RobolectricTestRunner.class)
public class PlaceRecordTest extends StubTest {

    PlaceActivity place;

    @Before
    public void placeLoggedIn() {
        // PlaceActivity is built without extras, so the place name and id that CodeScan shows can
        // only come from these preferences. Every recorded visit must carry place id 11.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("name", "City Market").putString("email", "market@example.com").putString("user_id", "11").commit();
        place = Robolectric.buildActivity(PlaceActivity.class).setup().get();
    }

    /** Scans a code as the scanner view hands it on, then records the visit. */
    static void scanAndRecord(CodeScan codeScan, String code, boolean abnormal) throws Exception {
        // handleResult is called directly with a decoded Result, without the camera. It must write
        // the text into CodeScan and finish the scanner.
        codeScan.findViewById(R.id.btn_scan).performClick();
        ScanArea scanArea = next(codeScan, ScanArea.class);
        scanArea.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        assertTrue(scanArea.isFinishing());
        assertEquals(code, CodeScan.resultTextInput.getText().toString());
        assertTrue(shown(CodeScan.btn_record) && shown(CodeScan.radioGrp));
        (abnormal ? CodeScan.abnormal : CodeScan.normal).setChecked(true);
        // The recorded checks below show that abnormal is stored as status 1 and normal as 0.
        CodeScan.btn_record.performClick();
    }

    @Test
    public void recordsAScannedVisitor() throws Exception {
        place.findViewById(R.id.scanCode).performClick();
        CodeScan codeScan = next(place, CodeScan.class);
        assertEquals("City Market", CodeScan.place_name.getText().toString());
        assertEquals("11", CodeScan.place_id.getText().toString());

        // Person 2 is known and not quarantined, so the done text shows and the visit is stored
        // with status 1.
        scanAndRecord(codeScan, "2", true);
        waitFor(() -> shown(CodeScan.doneTxt));
        assertTrue(TrackServer.recorded("2", "11", "1"));

        // No person has id 99, so record.php answers success 2, stores nothing, and the error text
        // shows.
        scanAndRecord(codeScan, "99", false);
        waitFor(() -> shown(CodeScan.errorTxt));

        // Person 4 is quarantined, so record.php still stores the visit but answers success 3,
        // which shows the covid text.
        scanAndRecord(codeScan, "4", false);
        waitFor(() -> shown(CodeScan.covidTxt));
        assertTrue(TrackServer.recorded("4", "11", "0"));
    }

    @Test
    public void recordsAVisitorFoundByPhone() throws Exception {
        place.findViewById(R.id.search_phone).performClick();
        Search_phone screen = next(place, Search_phone.class);

        // A number of only a space counts as empty: the toast shows and the search button stays.
        search(screen, " ");
        assertEquals(" Please Enter Phone Number ", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(screen.findViewById(R.id.btn_scan)));

        // This number belongs to user 2, who has no regno. check_user.php therefore answers with
        // NID and status, shown in user_indang and user_status.
        search(screen, "0788000002");
        waitFor(() -> shown(screen.findViewById(R.id.btn_record)));
        assertEquals("Bob Kim", text(screen, R.id.user_info));
        assertEquals("1199080000000002", text(screen, R.id.user_indang));
        assertEquals("Person Is Normal", text(screen, R.id.user_status));
        assertTrue(shown(screen.findViewById(R.id.radioGrp)));
        ((RadioButton) screen.findViewById(R.id.abnormal)).setChecked(true);
        screen.findViewById(R.id.btn_record).performClick();
        waitFor(() -> shown(screen.findViewById(R.id.doneTxt)));
        assertTrue(TrackServer.recorded("2", "11", "1"));

        // This person has a regno, so the answer carries regno, department and faculty instead,
        // and the status line stays hidden.
        search(screen, "0788000005");
        waitFor(() -> shown(screen.findViewById(R.id.user_reg)));
        assertEquals("Eva Nash", text(screen, R.id.user_info));
        assertEquals("219000123", text(screen, R.id.user_reg));
        assertEquals("Department of Physics", text(screen, R.id.dept_id));
        assertEquals("Science", text(screen, R.id.fac_id));
        assertFalse(shown(screen.findViewById(R.id.user_status)));

        // An unknown number gets success 0 with an empty login list, which shows the error text.
        search(screen, "0700000000");
        waitFor(() -> shown(screen.findViewById(R.id.errorTxt)));
    }
}
