/*
 * Home screen for a logged-in user. It shows their names and id from the launching intent and
 * warns when a server check reports a quarantined person around the area. While the screen is
 * resumed, a Handler runs Check_covid every delay milliseconds. Each check POSTs the user id and
 * shows or hides txtWarning by the JSON success code. Three controls leave or act from the screen:
 * log-out clears the login preferences and opens LoginActivity, myCode passes the id and names to
 * MyCode, and the call card places or dials a call.
 */
package com.example.myapplication;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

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

public class User extends AppCompatActivity {

    private TextView fName, lName, txtWarning;
    private Button user_log_out;

    /**
     * Holds the user id that both Check_covid and the myCode card read. onCreate fills it before
     * the first onResume starts polling.
     */
    EditText user_id_holder;
    CardView myCode, User_make_call;
    private static String URL_CHECK = "https://app-backend.example/track/check.php";
    /** One queue serves all of this screen's requests; onDestroy stops its threads. */
    private RequestQueue requestQueue;
    /**
     * Created along with the activity on the main thread, so the posted runnables run on the UI
     * thread and may touch views.
     */
    Handler handler = new Handler();
    Runnable runnable;
    /**
     * Milliseconds between checks. The first check runs 5000 ms after onResume and then about
     * every 5000 ms.
     */
    int delay = 5000;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        User_make_call = findViewById(R.id.user_make_call);
        myCode = findViewById(R.id.myCode);
        fName = findViewById(R.id.fName);
        lName = findViewById(R.id.lName);
        txtWarning = findViewById(R.id.txtWarning);
        user_id_holder = findViewById(R.id.user_id_holder);
        user_log_out = findViewById(R.id.user_log_out);


        Intent intent = getIntent();
        // The lName view shows the "email" extra. A missing extra gives null, which the views show
        // as empty.
        String extraFname = intent.getStringExtra("name");
        String extraLname = intent.getStringExtra("email");
        String extraUserId = intent.getStringExtra("user_id");

        fName.setText(extraFname);
        lName.setText(extraLname);
        user_id_holder.setText(extraUserId);

        int MY_REQUEST_CODE = 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, MY_REQUEST_CODE);
            }
        }



        user_log_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every entry in the "login" preferences file. apply() writes it in the
                // background without blocking the click.
                SharedPreferences sp = getSharedPreferences("login",MODE_PRIVATE);
                SharedPreferences.Editor e = sp.edit();
                e.clear();
                e.apply();

                Intent log_out = new Intent(User.this, LoginActivity.class);
                startActivity(log_out);
                // Finishing takes this screen off the back stack, so Back from the login screen
                // cannot return to it.
                User.this.finish();
            }
        });

        myCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the values currently shown in the views, not the original extras, and
                // finishes this screen afterwards.
                Intent Code = new Intent(User.this, MyCode.class);
                String user_data = user_id_holder.getText().toString();
                String first_name = fName.getText().toString();
                String last_name = lName.getText().toString();

                Code.putExtra("user_data", user_data);
                Code.putExtra("first_name", first_name);
                Code.putExtra("last_name", last_name);

                startActivity(Code);
                User.this.finish();
            }
        });

        User_make_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = "114";
                String s = "tel:" + phone;
                // ACTION_CALL places the call without showing the dialer and needs CALL_PHONE
                // granted. onCreate asks for it on API 23 and above; while it is refused, the
                // dialer opens with the number instead.
                Intent call_rib = new Intent(ActivityCompat.checkSelfPermission(User.this, Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL);
                call_rib.setData(Uri.parse(s));
                startActivity(call_rib);
            }
        });
    }

    @Override
    protected void onResume() {
        // Poll the quarantine status every delay ms while the screen is shown
        handler.postDelayed(runnable = new Runnable() {
            @Override
            public void run() {
                // Reposts before calling Check_covid, so the next run is scheduled however this
                // one's request ends. runnable is reassigned on every resume, so onPause removes
                // the one currently scheduled.
                handler.postDelayed(runnable, delay);
                Check_covid();
            }
        }, delay);

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops further checks while the screen is not in front. A request already queued still
        // delivers its response to this activity.
        handler.removeCallbacks(runnable);
    }

    private void Check_covid() {
        // Hidden before each request, so the warning shows only while the latest answer is 1.
        // Answers other than 1 and 0 leave it hidden.
        txtWarning.setVisibility(View.GONE);
        // The trimmed id is captured now and sent as user_data by getParams below.
        final String user_data = user_id_holder.getText().toString().trim();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_CHECK,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.i("tagconvertstr", "[" + response + "]");
                            JSONObject jsonObject = new JSONObject(response);
                            // A non-JSON body or a missing success key goes to the catch, which
                            // toasts and hides the warning.
                            String success = jsonObject.getString("success");

                            if (success.equals("1")) {
                                Toast.makeText(User.this, "There is A Quarantined Person Arround The Area", Toast.LENGTH_SHORT).show();
                                txtWarning.setVisibility(View.VISIBLE);
                            } else if (success.equals("0")) {
                                txtWarning.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(User.this, " Quarantine Data Went Wrong ", Toast.LENGTH_SHORT).show();
                            txtWarning.setVisibility(View.GONE);

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Shows Volley's own error description. While the failure lasts, a toast appears
                // on every poll.
                Toast.makeText(User.this, "Record Volley Error " + error.toString(), Toast.LENGTH_SHORT).show();
                txtWarning.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_data", user_data);
                return params;
            }
        };
        // Created on the first poll, so onDestroy must allow for it still being null.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null if the screen closed before the first poll ran.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}
