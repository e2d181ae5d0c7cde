/*
 * Acts as a dashboard for a logged-in place. It shows the name, email and id from the launching
 * intent and copies the name and id into two holder fields. The scan and phone-search cards
 * forward those holder values as the extras "Value" and "name" to their own screens. On API 23 and
 * later it asks for call permission at start, and the call card uses that permission to choose
 * between calling directly and opening the dialer. Logout clears the "login" preferences and
 * returns to LoginActivity.
 */
package com.example.myapplication;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

public class Surveillance extends AppCompatActivity {

    private TextView name, email;
    private Button btn_logout;
    CardView scanCode;
    CardView make_call;
    CardView search_phone;
    /**
     * These fields hold the place id and name so that the card listeners can read them at click
     * time.
     */
    EditText place_id_holder,place_name_holder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surveillance);

        name = findViewById(R.id.name);
        email = findViewById(R.id.email);
        place_id_holder = findViewById(R.id.place_id_holder);
        place_name_holder = findViewById(R.id.place_name_holder);
        btn_logout = findViewById(R.id.btn_logout);
        make_call = findViewById(R.id.make_call);
        search_phone = findViewById(R.id.search_phone);


        Intent intent = getIntent();

        // getStringExtra returns null for a missing key; setText(null) shows empty text, so an
        // empty string is forwarded to the next screen.
        String extraName = intent.getStringExtra("name");
        String extraEmail = intent.getStringExtra("email");
        String extraUserId = intent.getStringExtra("user_id");

        name.setText(extraName);
        place_name_holder.setText(extraName);
        email.setText(extraEmail);
        place_id_holder.setText(extraUserId);

        // Runtime permissions exist only from API 23 on; on older versions the permission is
        // granted at install. The request code 1 has no meaning beyond this request, and the call
        // card checks the permission again on each click.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CALL_PHONE}, 1);
            }
        }

        btn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clearing every key in "login" ends the session; finish() keeps Back from
                // returning to this dashboard.
                SharedPreferences sp = getSharedPreferences("login",MODE_PRIVATE);
                SharedPreferences.Editor e = sp.edit();
                e.clear();
                e.apply();

                Intent log_out = new Intent(Surveillance.this,LoginActivity.class);
                startActivity(log_out);
                finish();


            }
        });


        scanCode = findViewById(R.id.scanCode);
        scanCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent survey_code_scan_page = new Intent(Surveillance.this,Survey_scan_code.class);

                // The next screen receives the place id under "Value" and the display name under
                // "name", both read from the holders as they are at click time.
                String place_data = place_id_holder.getText().toString();
                String place_name = place_name_holder.getText().toString();
                survey_code_scan_page.putExtra("Value",place_data);
                survey_code_scan_page.putExtra("name",place_name);

                startActivity(survey_code_scan_page);

            }
        });

        search_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent survey_search_phone_page = new Intent(Surveillance.this,Survey_check_phone.class);

                // Sends the same two extras as the scan card, so both target screens receive the
                // place in the same form.
                String place_data = place_id_holder.getText().toString();
                String place_name = place_name_holder.getText().toString();
                survey_search_phone_page.putExtra("Value",place_data);
                survey_search_phone_page.putExtra("name",place_name);

                startActivity(survey_search_phone_page);

            }
        });

        make_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = "114";
                String s = "tel:" + phone;
                // ACTION_CALL places the call right away and needs CALL_PHONE; without that
                // permission it would throw SecurityException, so the dialer opens instead.
                Intent call_rib = new Intent(ActivityCompat.checkSelfPermission(Surveillance.this, Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL);
                call_rib.setData(Uri.parse(s));
                startActivity(call_rib);
            }
        });
    }

}
