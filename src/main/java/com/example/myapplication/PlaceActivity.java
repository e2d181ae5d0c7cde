/*
 * Home screen for a logged-in place. It reads name, email and user_id from the "login" preferences
 * and shows them. The user id and name go into two holder fields, whose text is forwarded as the
 * "Value" and "name" extras to CodeScan or Search_phone. Logout clears the preferences and returns
 * to LoginActivity. The call card dials a fixed number, calling directly when permission allows.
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

import java.util.Objects;

public class PlaceActivity extends AppCompatActivity {


    private TextView name;
    private TextView email;
    private Button btn_logout;
    CardView make_call;
    CardView search_phone;
    EditText place_id_holder;
    EditText place_name_holder;
    CardView scanCode;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place);

        name = findViewById(R.id.name);
        email = findViewById(R.id.email);
        place_id_holder = findViewById(R.id.place_id_holder);
        place_name_holder = findViewById(R.id.place_name_holder);
        btn_logout = findViewById(R.id.btn_logout);
        make_call = findViewById(R.id.make_call);
        search_phone = findViewById(R.id.search_phone);

        SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
        // requireNonNull throws NullPointerException if any of the three keys is absent, so this
        // screen must only open after login has stored all of them.
        String extra_name = Objects.requireNonNull(sp.getString("name", null));
        String extra_email = Objects.requireNonNull(sp.getString("email", null));
        String extra_user_id = Objects.requireNonNull(sp.getString("user_id", null));
        name.setText(extra_name);
        // The holders carry the values that the scan and search cards forward. The user id doubles
        // as the place id.
        place_name_holder.setText(extra_name);
        email.setText(extra_email);
        place_id_holder.setText(extra_user_id);


        //validation to check permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Asking at startup lets the call card later use ACTION_CALL instead of falling back
            // to the dialer.
            if (checkSelfPermission(Manifest.permission.CALL_PHONE) !=
                    PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
            }
        }



        btn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
                SharedPreferences.Editor e = sp.edit();
                // clear() removes every key in "login", not only the three read above. apply()
                // writes them out asynchronously.
                e.clear();
                e.apply();
                Intent log_out = new Intent(PlaceActivity.this, LoginActivity.class);
                startActivity(log_out);
                // Finishing removes this screen from the back stack, so Back from the login screen
                // cannot return to a logged-out home.
                finish();


            }
        });

        scanCode = findViewById(R.id.scanCode);
        scanCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent code_scan_page = new Intent(PlaceActivity.this, CodeScan.class);
                // The holders are read at click time, so any edit to them is what CodeScan
                // receives.
                String place_data = place_id_holder.getText().toString();
                String place_name = place_name_holder.getText().toString();
                code_scan_page.putExtra("Value", place_data);
                code_scan_page.putExtra("name", place_name);
                startActivity(code_scan_page);
            }
        });

        search_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent search_phone_page = new Intent(PlaceActivity.this, Search_phone.class);
                String place_data = place_id_holder.getText().toString();
                String place_name = place_name_holder.getText().toString();
                // Uses the same extra keys as the scan card, so Search_phone receives the place id
                // and name the same way.
                search_phone_page.putExtra("Value", place_data);
                search_phone_page.putExtra("name", place_name);
                startActivity(search_phone_page);
            }
        });

        make_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                String phone_number_extern = "114";

                // The tel: scheme makes the dial or call intent target the phone app with this
                // number.
                String call_me = "tel:" +phone_number_extern;
                // This starts the call directly. It needs CALL_PHONE to have been granted,
                // otherwise it would throw a SecurityException, so the dialer opens instead.
                Intent call_rib = new Intent(ActivityCompat.checkSelfPermission(PlaceActivity.this, Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL);

                call_rib.setData(Uri.parse(call_me));

                startActivity(call_rib);

            }
        });
    }
}
