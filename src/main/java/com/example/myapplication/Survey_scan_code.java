/*
 * Identifies a person from a scanned code at a place and shows their status. onCreate binds the
 * views into static fields, shows the place from the intent extras and asks for camera permission
 * on API 23 and above. scan_btn opens Survey_scan_area, which writes the scanned text into
 * resultTextInput and reveals btn_record. btn_record then runs Check_user, which POSTs that text
 * and toggles the views by the JSON success code. The static views are the state the two screens
 * share, so they are assigned here before the scanner can deliver a result.
 */
package com.example.myapplication;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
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
import androidx.core.app.ActivityCompat;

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

public class Survey_scan_code extends AppCompatActivity {

    private ProgressBar loading;
    /**
     * Endpoint that receives the scanned text as the form field scan_result, answering with the
     * same success codes the listener below handles.
     */
    private static String URL_CHECK_USER = "https://app-backend.example/track/check_user_scan.php";
    /** One queue serves all of this screen's requests; onDestroy stops its threads. */
    private RequestQueue requestQueue;
    /**
     * Static so that Survey_scan_area can write to them. Each onCreate reassigns them to the
     * newest instance's views.
     */
    public static TextView place_name;
    public static EditText place_id;
    public static EditText temp_stat;
    public static TextView doneTxt;
    public static TextView covidTxt;
    public static TextView errorTxt;
    public static ImageView personPic;
    public static TextView user_info;
    public static TextView user_status;
    public static Button btn_record;
    public static Button scan_btn;
    public static EditText resultTextInput;
    public static RadioButton normal;
    public static RadioButton abnormal;
    public static RadioGroup radioGrp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_scan_code);

        place_name = findViewById(R.id.place_name);
        resultTextInput = findViewById(R.id.result_input);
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

        // The launching intent must carry extras or getExtras() returns null and this call throws.
        // A missing key only gives null, which setText shows as empty.
        String place_data = getIntent().getExtras().getString("Value");
        String p_name = getIntent().getExtras().getString("name");

        place_id.setText(place_data);
        place_name.setText(p_name);

        int MY_REQUEST_CODE = 1;
        // Runtime permissions exist from API 23. Earlier versions grant CAMERA at install, so the
        // request is skipped there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_REQUEST_CODE);
            }
        }

        scan_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scanner screen opens on top while the three status texts are hidden here, so
                // a stale message is gone when the scan returns.
                Intent intent = new Intent(getApplicationContext(), Survey_scan_area.class);
                startActivity(intent);
                errorTxt.setVisibility(View.GONE);
                doneTxt.setVisibility(View.GONE);
                covidTxt.setVisibility(View.GONE);
            }
        });

        btn_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up whatever text resultTextInput holds at the moment of the tap.
                Check_user();
            }
        });

    }

    /**
     * Reads and trims the field once, before the request is built, so later edits do not change
     * what is sent. btn_record stays hidden after every outcome below, so the next lookup needs a
     * fresh scan to show it again.
     */
    private void Check_user() {
        loading.setVisibility(View.VISIBLE);
        btn_record.setVisibility(View.GONE);
        final String scan_result = resultTextInput.getText().toString().trim();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_CHECK_USER,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The brackets make leading or trailing whitespace in the raw body
                            // visible in the log.
                            Log.i("tagconvertstr", "[" + response + "]");
                            JSONObject jsonObject = new JSONObject(response);
                            // A non-JSON body or a missing success key throws JSONException and
                            // goes to the catch below.
                            String success = jsonObject.getString("success");

                            if (success.equals("1")) {
                                // A missing login array throws. Each entry overwrites the same
                                // views, so the last entry is shown. An empty array leaves the
                                // earlier contents, which are still made visible below.
                                JSONArray jsonArray = jsonObject.getJSONArray("login");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    String name = object.getString("name").trim();
                                    String lname = object.getString("lname").trim();
                                    String user_id = object.getString("user_id").trim();
                                    String user_stat = object.getString("user_covid_stat").trim();
                                    String user_pic = object.getString("user_pic").trim();

                                    // Only codes 1, 2 and 3 change user_status. Any other value
                                    // keeps the text and colour from the previous lookup.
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
                                    // Example: " Ann " and "Lee " become "Ann Lee" after the trims
                                    // above.
                                    String fullnames = name + " " + lname;

                                    // Replaces the scanned text with the user id from the
                                    // response.
                                    resultTextInput.setText(user_id);
                                    user_info.setText(fullnames);
                                    // Each entry starts its own load into personPic. Picasso drops
                                    // an earlier pending load for the same view, so the last
                                    // entry's picture is the one shown.
                                    Picasso.get().load(user_pic.isEmpty() ? null : user_pic).resize(400, 400).centerCrop().into(personPic);
                                }

                                Toast.makeText(Survey_scan_code.this, " User Is Available ", Toast.LENGTH_SHORT).show();
                                loading.setVisibility(View.GONE);
                                errorTxt.setVisibility(View.GONE);
                                btn_record.setVisibility(View.GONE);
                                personPic.setVisibility(View.VISIBLE);
                                // Hidden here and shown again further down. The later call wins,
                                // so scan_btn ends visible, ready for the next scan.
                                scan_btn.setVisibility(View.GONE);
                                user_info.setVisibility(View.VISIBLE);
                                user_status.setVisibility(View.VISIBLE);
                                scan_btn.setVisibility(View.VISIBLE);
                                covidTxt.setVisibility(View.GONE);
                                doneTxt.setVisibility(View.GONE);
                            } else if (success.equals("2")) {
                                Toast.makeText(Survey_scan_code.this, " User Doesn't Exist ", Toast.LENGTH_SHORT).show();
                                errorTxt.setVisibility(View.VISIBLE);
                                loading.setVisibility(View.GONE);
                                btn_record.setVisibility(View.GONE);
                                personPic.setVisibility(View.GONE);
                                scan_btn.setVisibility(View.VISIBLE);
                                covidTxt.setVisibility(View.GONE);
                                doneTxt.setVisibility(View.GONE);
                            } else if (success.equals("3")) {
                                Toast.makeText(Survey_scan_code.this, " This Person Is Quarantined ", Toast.LENGTH_SHORT).show();
                                covidTxt.setVisibility(View.VISIBLE);
                                doneTxt.setVisibility(View.VISIBLE);
                                loading.setVisibility(View.GONE);
                                btn_record.setVisibility(View.GONE);
                                personPic.setVisibility(View.GONE);
                                scan_btn.setVisibility(View.VISIBLE);
                            } else {

                                Toast.makeText(Survey_scan_code.this, " Something went wrong ", Toast.LENGTH_SHORT).show();
                                loading.setVisibility(View.GONE);
                                scan_btn.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(Survey_scan_code.this, " Something went wrong, Try again ", Toast.LENGTH_SHORT).show();
                            loading.setVisibility(View.GONE);
                            scan_btn.setVisibility(View.VISIBLE);

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.setVisibility(View.GONE);
                scan_btn.setVisibility(View.VISIBLE);
                Toast.makeText(Survey_scan_code.this, " No Internet ", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("scan_result", scan_result);
                return params;
            }
        };
        // The queue is created on first use, which is why onDestroy checks it for null.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null if btn_record was never used on this screen.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}
