/*
 * Lets a user look up a person by phone number and then record that person at the logged-in place,
 * with a temperature flag. onCreate loads the place id and name from the "login" preferences and
 * wires the buttons. The scan button sends the phone number to the check endpoint through
 * Check_phone, which fills resultTextInput with the returned user_id and shows the record button
 * and radio group. The record button runs Regist, which posts that id, the place id and temp_stat
 * to the record endpoint. Both methods share one lazily created request queue, and switching views
 * between visible and gone tracks whether the screen is waiting for a number, a reply, or a
 * record.
 */
package com.example.myapplication;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search_phone extends AppCompatActivity {

    TextView place_name;
    /**
     * temp_stat and place_id act as value holders that Regist reads at send time: temp_stat
     * receives "0" or "1" from the radio group, and place_id receives the stored user_id.
     */
    EditText tel_hide,temp_stat,place_id;
    /**
     * Receives the user_id from a Check_phone reply; Regist sends this text as scan_result, so
     * whatever it holds at record time is the person recorded.
     */
    EditText resultTextInput;
    TextView doneTxt;
    TextView errorTxt;
    TextView covidTxt;
    Button scan_btn;
    Button btn_record;
    RadioGroup radioGrp;
    RadioButton normal;
    RadioButton abnormal;
    TextView user_info;
    TextView user_reg;
    TextView user_indang;
    TextView user_status;
    TextView user_type;
    TextView user_dept;
    TextView user_fac;
    LinearLayout info_id;
    LinearLayout logout_btn;

    /**
     * Shown when a request starts and hidden again in every reply and error branch.
     */
    private ProgressBar loading;

    /**
     * Both endpoints take form POST parameters and answer with JSON that carries a "success" code
     * string.
     */
    private static String URL_CHECK_USER = "https://tracker.example/track/check_user.php";
    private static String URL_REGIST = "https://tracker.example/track/record.php";
    /** One queue serves all of this screen's requests; onDestroy stops its threads. */
    private RequestQueue requestQueue;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_phone);

        place_name = findViewById(R.id.place_name);
        resultTextInput = findViewById(R.id.result_input);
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
        user_reg = findViewById(R.id.user_reg);
        user_indang = findViewById(R.id.user_indang);
        user_status = findViewById(R.id.user_status);
        user_type = findViewById(R.id.user_type);
        user_dept = findViewById(R.id.dept_id);
        user_fac = findViewById(R.id.fac_id);
        info_id = findViewById(R.id.info_id);
        logout_btn = findViewById(R.id.btn_logout2);


        // The login step must already have stored "user_id" and "name" here; the requireNonNull
        // calls below depend on it.
        SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);



        radioGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
            {
                //Check which radio button is selected
                RadioButton radioButton = findViewById(checkedId);

                // Turns the selection into a code: normal checked gives "0", abnormal gives "1",
                // and neither gives "". Until a button is picked, temp_stat keeps its layout text,
                // and Regist sends that text as it is.
                String result= "";
                result += normal.isChecked() ? "0":
                        abnormal.isChecked() ? "1":"";

                temp_stat.setText(result);
            }
        });


        // requireNonNull throws NullPointerException if either key is absent, for example after
        // logout has cleared the preferences. This screen therefore can only start after a login
        // has saved both values.
        String place_data = Objects.requireNonNull(sp.getString("user_id", null));
        String p_name = Objects.requireNonNull(sp.getString("name", null));

        place_id.setText(place_data);
        place_name.setText(p_name);


        scan_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes a field of only spaces count as empty, so no request is sent for
                // it.
                String UserPhone = tel_hide.getText().toString().trim();
                if(!UserPhone.isEmpty()){

                    Check_phone(UserPhone);

                }
                else{
                    Toast.makeText(Search_phone.this, " Please Enter Phone Number ", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btn_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // In the shown code, only a Check_phone reply with success "1" or "3" makes
                // btn_record visible, so resultTextInput then holds the looked-up id.
                Regist();
            }
        });

        logout_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // clear() removes every key in "login", not only the session ones. finish() then
                // closes this screen, so pressing Back from the login screen does not return here.
                SharedPreferences sp = getSharedPreferences("login",MODE_PRIVATE);
                SharedPreferences.Editor e = sp.edit();
                e.clear();
                e.apply();

                Intent log_out = new Intent(Search_phone.this,LoginActivity.class);
                startActivity(log_out);
                finish();
            }
        });

    }

    /**
     * Shows the info panel and spinner and hides the scan button, so a second lookup cannot start
     * while this one is pending. The reply is handled on the main thread. An empty "login" array
     * counts as "not found" whatever the success code. Otherwise the first row is shown in one of
     * two layouts, chosen by success "1" or "3".
     */
    private void Check_phone(final String UserTel) {

        info_id.setVisibility(View.VISIBLE);
        loading.setVisibility(View.VISIBLE);
        scan_btn.setVisibility(View.GONE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_CHECK_USER,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // getString and getJSONArray throw JSONException when a key is
                            // missing, and the catch below handles that.
                            String success = jsonObject.getString("success");
                            JSONArray jsonArray = jsonObject.getJSONArray("login");

                            // This check runs before the success code is read, so a reply with any
                            // code but no rows is treated as an unknown user.
                            if(jsonArray.length()==0){

                                Toast.makeText(Search_phone.this, " User Not Available ", Toast.LENGTH_SHORT).show();

                                errorTxt.setVisibility(View.VISIBLE);
                                loading.setVisibility(View.GONE);
                                btn_record.setVisibility(View.GONE);
                                radioGrp.setVisibility(View.GONE);
                                scan_btn.setVisibility(View.VISIBLE);
                                covidTxt.setVisibility(View.GONE);
                                doneTxt.setVisibility(View.GONE);

                                return;
                            }

                            // Only the first row is used; any further rows are ignored.
                            JSONObject object = jsonArray.getJSONObject(0);

                            // Both layouts need user_id and NID, so a row missing either one goes
                            // to the catch block.
                            String user_id = object.getString("user_id").trim();
                            String n_id = object.getString("NID").trim();

                            if(success.equals("1"))
                            {
                                    String f_name = object.getString("f_name").trim();
                                    String l_name  = object.getString("l_name").trim();
                                    String user_covid_stat = object.getString("user_covid_stat").trim();

                                        // Status codes map to text and colour: "1" normal, "2"
                                        // infected, "3" suspected. Any other code leaves
                                        // user_status showing its previous text and colour.
                                        if(user_covid_stat.equals("1")) {

                                            user_status.setText("Person Is Normal");
                                            user_status.setTextColor(Color.parseColor("#108014"));

                                        } else if (user_covid_stat.equals("2")) {

                                            user_status.setText(" Person Is Infected And In Quarantined ");
                                            user_status.setTextColor(Color.parseColor("#E40C0C"));

                                        } else if (user_covid_stat.equals("3")) {

                                            user_status.setText(" Person Is Suspected And In Quarantined ");
                                            user_status.setTextColor(Color.parseColor("#FFC107"));

                                        }

                                    // For example, f_name "Ana" and l_name "Cruz" become "Ana
                                    // Cruz".
                                    String fullName = f_name +" "+l_name;

                                    // Regist later reads this field as scan_result.
                                    resultTextInput.setText(user_id);
                                    user_info.setText(fullName);
                                    user_indang.setText(n_id);


                                    Toast.makeText(Search_phone.this, " User Is Available ", Toast.LENGTH_SHORT).show();

                                    loading.setVisibility(View.GONE);
                                    errorTxt.setVisibility(View.GONE);
                                    // The phone field stays hidden until a Regist reply, or its
                                    // error path, shows it again.
                                    tel_hide.setVisibility(View.GONE);
                                    btn_record.setVisibility(View.VISIBLE);
                                    scan_btn.setVisibility(View.GONE);
                                    user_info.setVisibility(View.VISIBLE);
                                    // Hides the registration, type, department and faculty views
                                    // that a previous "3" reply may have made visible.
                                    user_reg.setVisibility(View.GONE);
                                    user_type.setVisibility(View.GONE);
                                    user_dept.setVisibility(View.GONE);
                                    user_fac.setVisibility(View.GONE);
                                    user_indang.setVisibility(View.VISIBLE);
                                    user_status.setVisibility(View.VISIBLE);
                                    doneTxt.setVisibility(View.GONE);
                                    // The temperature choice is made here, before recording.
                                    radioGrp.setVisibility(View.VISIBLE);
                                    covidTxt.setVisibility(View.GONE);

                            }
                            else if (success.equals("3"))
                            {
                                // This layout needs regno, names, dept and fac as well; if any is
                                // missing, the row goes to the catch block.
                                String regno = object.getString("regno").trim();
                                String names = object.getString("names").trim();
                                String dept = object.getString("dept").trim();
                                String fac = object.getString("fac").trim();

                                resultTextInput.setText(user_id);
                                user_info.setText(names);
                                user_reg.setText(regno);
                                user_indang.setText(n_id);
                                // A dept of "Physics" is shown as "Department of Physics".
                                String deptText = "Department of "+dept;
                                user_dept.setText(deptText);
                                user_fac.setText(fac);

                                    user_type.setVisibility(View.VISIBLE);
                                    user_dept.setVisibility(View.VISIBLE);
                                    user_fac.setVisibility(View.VISIBLE);
                                    user_reg.setVisibility(View.VISIBLE);

                                    //                            Visible
                                    loading.setVisibility(View.GONE);
                                    errorTxt.setVisibility(View.GONE);
                                    tel_hide.setVisibility(View.GONE);
                                    btn_record.setVisibility(View.VISIBLE);
                                    scan_btn.setVisibility(View.GONE);
                                    user_info.setVisibility(View.VISIBLE);
                                    user_indang.setVisibility(View.VISIBLE);
                                    // This branch has no status for user_status, so it is hidden
                                    // rather than left with an earlier person's text.
                                    user_status.setVisibility(View.GONE);

                                    //                            Gone
                                    doneTxt.setVisibility(View.GONE);
                                    // The temperature choice is shown, for recording.
                                    radioGrp.setVisibility(View.VISIBLE);
                                    covidTxt.setVisibility(View.GONE);



                            }
                            else{

                                // Any other success code only brings back the scan button; the
                                // info panel and any previous details stay as they were.
                                Toast.makeText(Search_phone.this, " Something went wrong ", Toast.LENGTH_SHORT).show();
                                loading.setVisibility(View.GONE);
                                scan_btn.setVisibility(View.VISIBLE);
                            }

                        }
                        catch (JSONException e){
                            // Reached for a reply that is not JSON, or that lacks a key read
                            // above. The same minimal reset is used as for an unknown code.
                            e.printStackTrace();
                            Toast.makeText(Search_phone.this,  " Something went wrong, Try again ", Toast.LENGTH_SHORT).show();

                            loading.setVisibility(View.GONE);
                            scan_btn.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Network and HTTP failures end up here. Only the spinner and scan button
                        // are reset, so a retry can be made with the number still in the field.
                        loading.setVisibility(View.GONE);
                        scan_btn.setVisibility(View.VISIBLE);

                        Toast.makeText(Search_phone.this, " No Internet ", Toast.LENGTH_SHORT).show();

                    }

                })

        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes this map as the POST body when it sends the request, so
                // UserTel is the key the endpoint reads.
                Map<String, String> params = new HashMap<String, String>();

                params.put("UserTel",UserTel);
                return params;
            }
        };

        // The queue is created on first use and shared with Regist; creating it once avoids
        // starting a new set of worker threads for each request.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
    }


    /**
     * Posts the current lookup as a record. btn_record is hidden at once, so the same record
     * cannot be sent twice while the reply is pending. Reply codes are: "1" recorded, "2" no such
     * user, "3" quarantined, anything else an error. Each branch returns the screen to the
     * phone-entry state to a different degree.
     */
    private void Regist() {

        info_id.setVisibility(View.VISIBLE);
        loading.setVisibility(View.VISIBLE);
        btn_record.setVisibility(View.GONE);


        // These values are read now and captured as finals, because getParams runs later when
        // Volley builds the body. A change to the fields after the click does not affect this
        // request.
        final String scan_result = resultTextInput.getText().toString().trim();
        final String place_id = this.place_id.getText().toString().trim();
        final String status_data = temp_stat.getText().toString().trim();



        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_REGIST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            String success = jsonObject.getString("success");

                            if(success.equals("1"))
                            {
                                // After a successful record, the person's details are hidden and
                                // the phone field and scan button return. doneTxt stays visible
                                // until the next lookup hides it.
                                info_id.setVisibility(View.VISIBLE);
                                doneTxt.setVisibility(View.VISIBLE);
                                Toast.makeText(Search_phone.this, " Record Done Successfully ", Toast.LENGTH_SHORT).show();

                                loading.setVisibility(View.GONE);
                                btn_record.setVisibility(View.GONE);
                                scan_btn.setVisibility(View.VISIBLE);
                                tel_hide.setVisibility(View.VISIBLE);
                                radioGrp.setVisibility(View.GONE);

                                user_info.setVisibility(View.GONE);
                                user_status.setVisibility(View.GONE);
                                user_reg.setVisibility(View.GONE);
                                user_indang.setVisibility(View.GONE);
                                user_type.setVisibility(View.GONE);
                                user_dept.setVisibility(View.GONE);
                                user_fac.setVisibility(View.GONE);
                            }

                            else if(success.equals("2")){
                                // The user_id in resultTextInput was not found at record time; the
                                // error text is shown and the screen goes back to phone entry.
                                Toast.makeText(Search_phone.this," User Doesn't Exist ", Toast.LENGTH_SHORT).show();
                                errorTxt.setVisibility(View.VISIBLE);
                                loading.setVisibility(View.GONE);
                                btn_record.setVisibility(View.GONE);
                                radioGrp.setVisibility(View.GONE);
                                scan_btn.setVisibility(View.VISIBLE);
                                tel_hide.setVisibility(View.VISIBLE);

                            }

                            else if(success.equals("3")){

                                // The record is refused for a quarantined person. covidTxt and
                                // doneTxt stay shown until the next lookup hides them.
                                Toast.makeText(Search_phone.this," This Person Is Quarantined ", Toast.LENGTH_SHORT).show();
                                covidTxt.setVisibility(View.VISIBLE);
                                doneTxt.setVisibility(View.VISIBLE);
                                loading.setVisibility(View.GONE);
                                btn_record.setVisibility(View.GONE);
                                radioGrp.setVisibility(View.GONE);
                                scan_btn.setVisibility(View.VISIBLE);
                                tel_hide.setVisibility(View.VISIBLE);

                                user_info.setVisibility(View.GONE);
                                user_status.setVisibility(View.GONE);
                                user_reg.setVisibility(View.GONE);
                                user_indang.setVisibility(View.GONE);

                            }

                            else {
                                // An unknown code resets only the spinner, scan button and phone
                                // field; the radio group and details keep their state.
                                Toast.makeText(Search_phone.this,"Record Not Done Error ", Toast.LENGTH_SHORT).show();
                                loading.setVisibility(View.GONE);
                                scan_btn.setVisibility(View.VISIBLE);
                                tel_hide.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            // This catches a reply that is not JSON or has no "success" key; the
                            // phone field comes back for the next number.
                            e.printStackTrace();
                            Toast.makeText(Search_phone.this,"Record Not Done Error ", Toast.LENGTH_SHORT).show();

                            loading.setVisibility(View.GONE);
                            btn_record.setVisibility(View.GONE);
                            scan_btn.setVisibility(View.VISIBLE);
                            tel_hide.setVisibility(View.VISIBLE);
                            radioGrp.setVisibility(View.GONE);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // On a network or HTTP failure, the record button stays hidden, so a new
                        // record needs a fresh lookup by phone number.
                        Toast.makeText(Search_phone.this,  " Something Went Wrong ", Toast.LENGTH_SHORT).show();

                        loading.setVisibility(View.GONE);
                        btn_record.setVisibility(View.GONE);
                        scan_btn.setVisibility(View.VISIBLE);
                        tel_hide.setVisibility(View.VISIBLE);
                    }
                })

        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                // These keys must match the names the record endpoint reads; status_data is the
                // "0"/"1" text from temp_stat.
                params.put("scan_result",scan_result);
                params.put("place_id",place_id);
                params.put("status_data",status_data);


                return params;
            }
        };

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a screen that never sent a request, because the queue exists only
        // after the first Check_phone or Regist call.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}
