/*
 * Records a visit at one place. The screen gets a place id and place name from its starting
 * intent. Its scan button opens ScanArea, which writes the decoded text straight into this class's
 * static views and shows the record controls. The record button then POSTs the scanned text, place
 * id and health status to the server, and each reply code leaves a different set of views visible.
 * onCreate must run before ScanArea returns a result, because ScanArea reaches these views only
 * through the static fields that onCreate assigns.
 */
package com.example.myapplication;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeScan extends AppCompatActivity {

    /**
     * These public static fields are the only link ScanArea has to this screen. They are assigned
     * only in onCreate, so they always point at the views of the most recently created CodeScan.
     */
    public static TextView place_name;
    public static EditText resultTextInput;
    public static EditText place_id;
    public static TextView errorTxt;
    public static TextView doneTxt;
    public static TextView covidTxt;
    public static Button scan_btn;
    public static Button btn_record;
    /**
     * Holds the status code sent as status_data: "0" for normal, "1" for abnormal, and empty when
     * neither is checked.
     */
    public static EditText temp_stat;
    public static RadioGroup radioGrp;
    public static RadioButton normal;
    public static RadioButton abnormal;
    private RadioButton radioButton;
    private ProgressBar loading;
    private static String URL_REGIST =  "https://contact-log.example/track/record.php";
    /** One queue serves all of this screen's requests; onDestroy stops its threads. */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_scan);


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

        // The status comes from the two buttons' checked states, not from the id argument.
        // Checking "abnormal" sets temp_stat to "1".
        radioGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGrp, int i) {
                radioButton = findViewById(i);

                String result = "";
                // Normal is tested first. If the group is cleared, both tests fail and the empty
                // string is stored.
                result += normal.isChecked() ? "0" : abnormal.isChecked() ? "1" : "";
                temp_stat.setText(result);


            }
        });

        // getExtras() returns null when the intent has no extras, so this screen must be started
        // with extras, as PlaceActivity does with "Value" and "name".
        String place_data = getIntent().getExtras().getString("Value");
        String p_name = getIntent().getExtras().getString("name");
        place_id.setText(place_data);
        place_name.setText(p_name);



        // Runtime permission requests exist only from API 23 (M); earlier versions grant the
        // camera permission at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (checkSelfPermission(Manifest.permission.CAMERA) !=
                    PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            }
        }

        scan_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding the three status texts here stops the previous record's outcome from
                // showing while a new scan is pending.
                startActivity(new Intent(getApplicationContext(), ScanArea.class));
                errorTxt.setVisibility(View.GONE);
                doneTxt.setVisibility(View.GONE);
                covidTxt.setVisibility(View.GONE);
            }
        });

        btn_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Regist();
            }
        });

    }


    /**
     * Sends one visit record. The spinner replaces the record button, then the three field values
     * are read and a form POST is queued. Volley calls one of the two listeners on the main
     * thread. Every handled outcome hides the spinner and the record button and shows scan_btn, so
     * a new scan is needed before the next record.
     */
    private void Regist() {

        loading.setVisibility(View.VISIBLE);
        btn_record.setVisibility(View.GONE);

        // The values are captured now as final locals, so getParams sends what the fields held at
        // the click. The local place_id shadows the static field, which is why the next line
        // qualifies it with CodeScan.
        final String scan_result = resultTextInput.getText().toString().trim();
        final String place_id = CodeScan.place_id.getText().toString().trim();
        final String status_data = temp_stat.getText().toString().trim();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_REGIST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            Log.i("tagconvertstr", "["+response+"]");
                            // The reply must be a JSON object with a "success" key. A non-JSON
                            // body or a missing key throws JSONException and lands in the catch
                            // block.
                            JSONObject jsonObject = new JSONObject(response);
                            String success = jsonObject.getString("success");


                            //If we are getting success from server
                            if(success.equals("1")){
                                // Code "1" shows only the done text.
                                doneTxt.setVisibility(View.VISIBLE);
                                Toast.makeText(CodeScan.this, " Record Done Successfully ", Toast.LENGTH_SHORT).show();
                                loading.setVisibility(View.GONE);
                                btn_record.setVisibility(View.GONE);
                                radioGrp.setVisibility(View.GONE);
                                scan_btn.setVisibility(View.VISIBLE);
                            } else if(success.equals("2"))
                            {
                                // Code "2" shows the error text instead of the done text.
                                Toast.makeText(CodeScan.this, " User Doesn't Exist ", Toast.LENGTH_SHORT).show();
                                errorTxt.setVisibility(View.VISIBLE);
                                loading.setVisibility(View.GONE);
                                btn_record.setVisibility(View.GONE);
                                radioGrp.setVisibility(View.GONE);
                                scan_btn.setVisibility(View.VISIBLE);

                            } else if(success.equals("3"))
                            {
                                // Code "3" shows both the quarantine and done texts, so the visit
                                // still counts as recorded. A code other than "1", "2" or "3"
                                // matches no branch and leaves the views as Regist set them, with
                                // the spinner visible.
                                Toast.makeText(CodeScan.this, " This Person Is Quarantined ", Toast.LENGTH_SHORT).show();
                                covidTxt.setVisibility(View.VISIBLE);
                                doneTxt.setVisibility(View.VISIBLE);
                                loading.setVisibility(View.GONE);
                                btn_record.setVisibility(View.GONE);
                                radioGrp.setVisibility(View.GONE);
                                scan_btn.setVisibility(View.VISIBLE);

                            }

                        } catch (JSONException e) {
                            // Reached for unparsable bodies or a missing "success" key. The UI
                            // resets the same way as in the reply branches.
                            e.printStackTrace();
                            Toast.makeText(CodeScan.this, "Record Not Done Error ", Toast.LENGTH_SHORT).show();
                            loading.setVisibility(View.GONE);
                            btn_record.setVisibility(View.GONE);
                            radioGrp.setVisibility(View.GONE);
                            scan_btn.setVisibility(View.VISIBLE);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Reached on network failures and HTTP error statuses. Unlike the other
                        // paths, this one does not hide radioGrp.
                        Toast.makeText(CodeScan.this, " Something Went Wrong ", Toast.LENGTH_SHORT).show();
                        loading.setVisibility(View.GONE);
                        btn_record.setVisibility(View.GONE);
                        scan_btn.setVisibility(View.VISIBLE);
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the body and sends these three keys
                // form-url-encoded.
                Map<String,String> params = new HashMap<>();

                params.put("scan_result", scan_result);
                params.put("place_id", place_id);
                params.put("status_data", status_data);

                return params;
            }
        };


        // The queue is created on the first record and reused for later clicks, so repeated
        // records share its threads.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check is needed because the queue exists only if Regist ran at least once.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}
