/*
 * Signs a person in against the back end and routes them by account kind. The button's listener
 * checks the fields and calls Login. Login hides the button behind a spinner and queues a Volley
 * form POST. Its reply comes back on the main thread: a success flag of 1 leads on to the next
 * screen, while a 0, unparsable JSON or a network error brings the button back with a toast. One
 * request queue serves every attempt and is stopped in onDestroy.
 */
package com.example.myapplication;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher screen. A successful login stores name, email and user_id in the "login" preferences
 * and opens the home screen of the account's kind with the same three as extras.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText email, password;
    private Button btn_login;
    private ProgressBar loading;
    /**
     * Every login request is posted here. The reply must be a JSON object with a string success
     * flag.
     */
    private static String URL_LOGIN = "https://app-backend.example/track/login.php";
    /** One queue serves all of this screen's requests; onDestroy stops its threads. */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        btn_login = findViewById(R.id.btn_login);
        loading = findViewById(R.id.loading);

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Because of the trim, a field of only spaces counts as empty: it gets the toast
                // and no request is sent. The server receives the trimmed strings.
                String mEmail = email.getText().toString().trim();
                String mPass = password.getText().toString().trim();
                if (!mEmail.isEmpty() && !mPass.isEmpty()) {
                    Login(mEmail, mPass);
                } else {
                    Toast.makeText(LoginActivity.this, " Please Enter Email And Password ", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The parameters email and password shadow the EditText fields of the same names, so getParams
     * sends these strings, not the views. The button stays hidden for the whole request, so a
     * second tap can't queue a duplicate login. Every outcome except success puts it back; success
     * finishes the screen instead.
     */
    private void Login(final String email, final String password) {
        loading.setVisibility(View.VISIBLE);
        btn_login.setVisibility(View.GONE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_LOGIN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The raw body is logged between brackets, so an empty or blank reply
                            // still shows in the log before parsing fails.
                            Log.i("tagconvertstr", "[" + response + "]");
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing success key throws JSONException and lands in the catch
                            // below. Any value other than 1 is treated as wrong credentials.
                            String success = jsonObject.getString("success");

                            if (success.equals("1")) {
                                // Only the first element of the login array is read. An empty or
                                // absent array, or any of the four keys missing, throws and ends
                                // in the something-went-wrong branch.
                                JSONObject object = jsonObject.getJSONArray("login").getJSONObject(0);
                                String name = object.getString("name").trim();
                                String user_email = object.getString("email").trim();
                                String user_id = object.getString("user_id").trim();
                                String user_type = object.getString("user_type").trim();

                                SharedPreferences.Editor e = getSharedPreferences("login", MODE_PRIVATE).edit();
                                e.putString("name", name);
                                e.putString("email", user_email);
                                e.putString("user_id", user_id);
                                // apply() updates the in-memory preferences at once and writes to
                                // disk in the background, so the next screen can read these keys
                                // immediately. user_type is not saved.
                                e.apply();

                                // Any kind other than place or surveillance, an unknown one
                                // included, falls through to User. For example, user_type place
                                // opens PlaceActivity and user opens User.
                                Class<?> home = User.class;
                                if (user_type.equals("place")) {
                                    home = PlaceActivity.class;
                                } else if (user_type.equals("surveillance")) {
                                    home = Surveillance.class;
                                }
                                Intent intent = new Intent(LoginActivity.this, home);
                                intent.putExtra("name", name);
                                intent.putExtra("email", user_email);
                                intent.putExtra("user_id", user_id);
                                startActivity(intent);
                                // Finishing takes the login form off the back stack, so Back from
                                // the home screen does not return to it.
                                finish();
                            } else {
                                Toast.makeText(LoginActivity.this, " Wrong Email Or Password ", Toast.LENGTH_SHORT).show();
                                loading.setVisibility(View.GONE);
                                btn_login.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(LoginActivity.this, " Something went wrong, Try again ", Toast.LENGTH_SHORT).show();
                            loading.setVisibility(View.GONE);
                            btn_login.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this for timeouts, refused connections and non-2xx HTTP status
                // alike, so all of them are reported the same way.
                Toast.makeText(LoginActivity.this, " No Internet ", Toast.LENGTH_SHORT).show();
                loading.setVisibility(View.GONE);
                btn_login.setVisibility(View.VISIBLE);
            }
        }) {
            // Volley sends this map as an application/x-www-form-urlencoded POST body.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("password", password);
                return params;
            }
        };
        // The queue is built on the first attempt and reused after failures, so a retry does not
        // start another set of dispatcher threads.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            // The null check covers a screen that is closed before any login was tried.
            requestQueue.stop();
        }
    }
}
