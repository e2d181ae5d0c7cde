/*
 * Looks up a person by phone number at a place and shows whether they are normal, infected or
 * suspected. onCreate binds the views and shows the place id and name from the launching intent.
 * It wires two buttons: scan_btn sends the trimmed phone number to Check_phone, and btn_record
 * returns the screen to phone entry. Check_phone POSTs the number through a Volley queue that is
 * created on first use, and the response listener toggles view visibility by the JSON success
 * code. The screen therefore moves between entry, loading and result states. onDestroy stops the
 * queue.
 */
package com.example.myapplication;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Survey_check_phone extends AppCompatActivity {

    private ProgressBar loading;
    private RadioButton radioButton;
    public static RadioGroup radioGrp;
    /**
     * Endpoint that receives the phone number as the form field UserTel and answers with a JSON
     * object whose success field picks the branch in Check_phone.
     */
    private static String URL_CHECK_USER = "https://app-backend.example/track/check_user.php";
    /** One queue serves all of this screen's requests; onDestroy stops its threads. */
    private RequestQueue requestQueue;
    /**
     * Views are kept in static fields assigned in onCreate, so they refer to the views of the most
     * recently created instance of this screen.
     */
    public static TextView place_name;
    public static EditText place_id;
    public static EditText temp_stat;
    public static EditText tel_hide;
    public static TextView doneTxt;
    public static TextView covidTxt;
    public static TextView errorTxt;
    public static ImageView personPic;
    public static TextView user_info;
    public static TextView user_status;
    public static Button btn_record;
    public static Button scan_btn;
    public static EditText resultTextInput;
    public static EditText UserTel;
    public static RadioButton normal;
    public static RadioButton abnormal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_check_phone);

        place_name = findViewById(R.id.place_name);
        resultTextInput = findViewById(R.id.result_input);
        UserTel = findViewById(R.id.UserTel);
        // Bound to the same view id as UserTel, so showing or hiding tel_hide shows or hides the
        // phone input itself.
        tel_hide = findViewById(R.id.UserTel);
        errorTxt = findViewById(R.id.errorTxt);
        doneTxt = findViewById(R.id.doneTxt);
        covidTxt = findViewById(R.id.covidTxt);
        place_id = findViewById(R.id.place_id);
        temp_stat = findViewById(R.id.temp_stat);
        scan_btn = findViewById(R.id.btn_scan);
        btn_record = findViewById(R.id.btn_record);
        loading = findViewById(R.id.loading);

        radioGrp = findViewById(R.id.radioGrp);
        normal = findViewById(R.id.normal);
        abnormal = findViewById(R.id.abnormal);


        user_info = findViewById(R.id.user_info);
        user_status = findViewById(R.id.user_status);
        personPic = findViewById(R.id.personPic);

        // getExtras() must not be null, so the launching intent has to carry extras or this call
        // throws. A missing key only yields null, which setText shows as empty text.
        String place_data = getIntent().getExtras().getString("Value");
        String p_name = getIntent().getExtras().getString("name");

        place_id.setText(place_data);
        place_name.setText(p_name);


        scan_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that input made only of spaces counts as empty and gets the toast
                // instead of a request.
                final String UserPhone = UserTel.getText().toString().trim();
                if (!UserPhone.isEmpty()) {

                    Check_phone(UserPhone);
                } else {
                    Toast.makeText(Survey_check_phone.this, " Please Enter Phone Number ", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btn_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the screen to phone entry without sending anything. The old name, status
                // and picture stay in the hidden views until the next lookup overwrites them.
                loading.setVisibility(View.GONE);
                btn_record.setVisibility(View.GONE);
                personPic.setVisibility(View.GONE);
                scan_btn.setVisibility(View.VISIBLE);
                tel_hide.setVisibility(View.VISIBLE);
                user_info.setVisibility(View.GONE);
                user_status.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Sends one lookup for UserTel. While it runs, the spinner shows and scan_btn is hidden so it
     * cannot be tapped again. Every outcome except success 1 shows scan_btn again; success 1 shows
     * btn_record instead, whose click restores entry.
     */
    private void Check_phone(final String UserTel) {
        loading.setVisibility(View.VISIBLE);
        scan_btn.setVisibility(View.GONE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_CHECK_USER,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The brackets around the raw body make leading or trailing whitespace
                            // visible in the log.
                            Log.i("tagconvertstr", "[" + response + "]");
                            JSONObject jsonObject = new JSONObject(response);
                            // A body that is not a JSON object, or one without a success key,
                            // throws JSONException and lands in the catch below. getString also
                            // renders a numeric value as text, so 1 and "1" both match.
                            String success = jsonObject.getString("success");

                            if (success.equals("1")) {
                                // getJSONArray throws if login is missing. Each entry overwrites
                                // the same views, so with several entries the last one is shown.
                                // With an empty array the views keep whatever an earlier lookup
                                // left and are still made visible below.
                                JSONArray jsonArray = jsonObject.getJSONArray("login");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    String name = object.getString("name").trim();
                                    String lname = object.getString("lname").trim();
                                    String user_id = object.getString("user_id").trim();
                                    String user_stat = object.getString("user_covid_stat").trim();
                                    String user_pic = object.getString("user_pic").trim();

                                    // Status codes 1, 2 and 3 each set their own text and colour.
                                    // Any other value leaves user_status with the text and colour
                                    // of the previous lookup.
                                    if (user_stat.equals("1")) {
                                        user_status.setText("Person Is Normal");
                                        user_status.setTextColor(Color.parseColor("#108014"));
                                    } else if (user_stat.equals("2")) {
                                        user_status.setText(" Person Is Infected And In Quarantined ");
                                        user_status.setTextColor(Color.parseColor("#E40C0C"));
                                    } else if (user_stat.equals("3")) {
                                        user_status.setText(" Person Is Suspected And In Quarantined ");
                                        user_status.setTextColor(Color.parseColor("#FFC107"));
                                    }
                                    // Example: name " Ann " and lname "Lee " become "Ann Lee"
                                    // after the trims above.
                                    String fullnames = name + " " + lname;

                                    // Puts the returned user id into result_input, replacing its
                                    // previous content.
                                    resultTextInput.setText(user_id);
                                    user_info.setText(fullnames);
                                    // Picasso loads the picture asynchronously, resized to 400 x
                                    // 400 and centre-cropped. The view is made visible below
                                    // before the picture arrives. An empty path, which Picasso
                                    // refuses, clears the view.
                                    Picasso.get().load(user_pic.isEmpty() ? null : user_pic).resize(400, 400).centerCrop().into(personPic);
                                }

                                // Result state: the phone field and scan button are hidden, the
                                // person views and btn_record are shown, and both quarantine texts
                                // are hidden.
                                Toast.makeText(Survey_check_phone.this, " User Is Available ", Toast.LENGTH_SHORT).show();
                                loading.setVisibility(View.GONE);
                                errorTxt.setVisibility(View.GONE);
                                tel_hide.setVisibility(View.GONE);
                                btn_record.setVisibility(View.VISIBLE);
                                personPic.setVisibility(View.VISIBLE);
                                scan_btn.setVisibility(View.GONE);
                                user_info.setVisibility(View.VISIBLE);
                                user_status.setVisibility(View.VISIBLE);
                                scan_btn.setVisibility(View.GONE);
                                covidTxt.setVisibility(View.GONE);
                                doneTxt.setVisibility(View.GONE);
                            } else if (success.equals("2")) {
                                Toast.makeText(Survey_check_phone.this, " User Doesn't Exist ", Toast.LENGTH_SHORT).show();
                                errorTxt.setVisibility(View.VISIBLE);
                                loading.setVisibility(View.GONE);
                                btn_record.setVisibility(View.GONE);
                                personPic.setVisibility(View.GONE);
                                scan_btn.setVisibility(View.VISIBLE);
                                covidTxt.setVisibility(View.GONE);
                                doneTxt.setVisibility(View.GONE);
                            } else if (success.equals("3")) {
                                Toast.makeText(Survey_check_phone.this, " This Person Is Quarantined ", Toast.LENGTH_SHORT).show();
                                covidTxt.setVisibility(View.VISIBLE);
                                doneTxt.setVisibility(View.VISIBLE);
                                loading.setVisibility(View.GONE);
                                btn_record.setVisibility(View.GONE);
                                personPic.setVisibility(View.GONE);
                                scan_btn.setVisibility(View.VISIBLE);
                            } else {

                                Toast.makeText(Survey_check_phone.this, " Something went wrong ", Toast.LENGTH_SHORT).show();
                                loading.setVisibility(View.GONE);
                                scan_btn.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(Survey_check_phone.this, " Something went wrong, Try again ", Toast.LENGTH_SHORT).show();
                            loading.setVisibility(View.GONE);
                            scan_btn.setVisibility(View.VISIBLE);

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.setVisibility(View.GONE);
                scan_btn.setVisibility(View.VISIBLE);
                Toast.makeText(Survey_check_phone.this, " No Internet ", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("UserTel", UserTel);
                return params;
            }
        };
        // The queue is created on the first lookup, so onDestroy has to allow for it still being
        // null.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no lookup was ever sent from this screen.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}
