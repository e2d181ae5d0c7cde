/*
 * Robolectric tests for the three home screens and the phone search screen. Each screen is built
 * with the same logged-in extras and preferences, a button is clicked, and the intent the screen
 * started is inspected. home and open build a screen the way it is launched after a successful
 * login. loggedIn seeds the preferences that log out must clear.
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Log out, my QR code and the emergency call, from the screens that have them. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    /**
     * Carries the same three extras, under the same keys, that LoginActivity adds on success.
     */
    static Intent home(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("name", "Ann").putExtra("email", "ann@example.com").putExtra("user_id", "7");
    }

    static <T extends Activity> T open(Class<T> screen) {
        // setup() drives the activity through create, start, resume and visible, so listeners set
        // in onCreate are live when this returns.
        return Robolectric.buildActivity(screen, home(screen)).setup().get();
    }

    @Before
    public void loggedIn() {
        // commit() writes synchronously, so the values exist before any screen is built. The keys
        // match those LoginActivity saves.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("name", "Ann").putString("email", "ann@example.com").putString("user_id", "7").commit();
    }

    @Test
    public void logOutClearsTheLoginAndReturnsToLoginActivity() {
        // Each row pairs a screen with the id of its log-out button, because the ids differ
        // between layouts.
        Object[][] screens = {{User.class, R.id.user_log_out}, {PlaceActivity.class, R.id.btn_logout},
                {Surveillance.class, R.id.btn_logout}, {Search_phone.class, R.id.btn_logout2}};
        for (Object[] screen : screens) {
            // Re-seeding before every screen matters. The previous screen's log out emptied the
            // preferences, and without this step the emptiness check would pass whether or not
            // this screen clears anything.
            loggedIn();
            @SuppressWarnings("unchecked")
            Activity activity = open((Class<? extends Activity>) screen[0]);
            activity.findViewById((Integer) screen[1]).performClick();
            assertTrue(RuntimeEnvironment.getApplication()
                    .getSharedPreferences("login", Context.MODE_PRIVATE).getAll().isEmpty());
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void callCardsCall114OrDialItWithoutThePermission() {
        Object[][] screens = {{User.class, R.id.user_make_call}, {PlaceActivity.class, R.id.make_call},
                {Surveillance.class, R.id.make_call}};
        // DIAL runs first, before any permission is granted. Once CALL_PHONE is granted it stays
        // granted for the rest of the test, so the two rounds can't swap order. The same buttons
        // are then expected to call directly.
        for (String action : new String[] {Intent.ACTION_DIAL, Intent.ACTION_CALL}) {
            if (action.equals(Intent.ACTION_CALL)) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
            }
            for (Object[] screen : screens) {
                @SuppressWarnings("unchecked")
                Activity activity = open((Class<? extends Activity>) screen[0]);
                activity.findViewById((Integer) screen[1]).performClick();
                Intent call = shadowOf(activity).getNextStartedActivity();
                assertEquals(action, call.getAction());
                assertEquals("tel:114", call.getDataString());
            }
        }
    }

    @Test
    public void myCodeShowsTheUserIdAsAQrCodeWithTheNames() throws Exception {
        User user = open(User.class);
        user.findViewById(R.id.myCode).performClick();
        // MyCode is built from the very intent User started, so the extras checked here are the
        // ones User passes on.
        MyCode myCode = Robolectric.buildActivity(MyCode.class, shadowOf(user).getNextStartedActivity()).setup().get();

        assertEquals("Ann", ((TextView) myCode.findViewById(R.id.first_name)).getText().toString());
        // The last_name label is expected to hold the email, as User fills that extra.
        assertEquals("ann@example.com", ((TextView) myCode.findViewById(R.id.last_name)).getText().toString());
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) myCode.findViewById(R.id.code_image)).getDrawable()).getBitmap();
        // The pixels are read back as ARGB ints and decoded with ZXing's reader. A code that does
        // not decode throws and fails the test. The text must equal the user_id 7 from home().
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        assertEquals("7", new QRCodeReader().decode(image).getText());
    }
}
