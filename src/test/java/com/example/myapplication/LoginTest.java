/*
 * Drives LoginActivity through real Volley requests to TrackServer. It checks both the screen that
 * opens and the login preferences that are written. logIn fills the two fields and clicks the
 * button. The inherited next and waitFor then pump the main looper until the asynchronous reply
 * has been handled.
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Log in and open the home screen of the account's kind. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends StubTest {

    static LoginActivity logIn(String email, String password) {
        // Built with no extras, since LoginActivity reads only its two fields.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void eachKindOfAccountOpensItsOwnHomeScreen() throws Exception {
        // The columns are email, password, expected home screen, the view there that shows the
        // name, the expected name and the expected user_id. Each row must be an account that
        // TrackServer's login.php accepts.
        Object[][] accounts = {{"ann@example.com", "ann-pass", User.class, R.id.fName, "Ann", "1"},
                {"cafe@example.com", "cafe-pass", PlaceActivity.class, R.id.name, "Central Cafe", "10"},
                {"officer@example.com", "officer-pass", Surveillance.class, R.id.name, "Officer Grace", "20"}};
        for (Object[] account : accounts) {
            LoginActivity login = logIn((String) account[0], (String) account[1]);
            @SuppressWarnings("unchecked")
            Activity home = next(login, (Class<? extends Activity>) account[2]);
            assertEquals(account[4], text(home, (Integer) account[3]));
            SharedPreferences sp = login.getSharedPreferences("login", Context.MODE_PRIVATE);
            assertEquals(account[4], sp.getString("name", null));
            assertEquals(account[0], sp.getString("email", null));
            assertEquals(account[5], sp.getString("user_id", null));
        }
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldOpensNothing() throws Exception {
        LoginActivity login = logIn("ann@example.com", "bob-pass");
        // The toast appears only after the reply is delivered, hence the wait. With the wrong
        // password, login.php answers success 0 and no screen starts.
        waitFor(() -> " Wrong Email Or Password ".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());

        login = logIn("ann@example.com", "");
        // An empty field is caught before any request, so the toast is already there and the
        // button never left the screen.
        assertEquals(" Please Enter Email And Password ", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(login.findViewById(R.id.btn_login)));
    }
}
