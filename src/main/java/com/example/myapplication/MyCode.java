/*
 * Turns the user_data extra into a black-and-white QR bitmap and fills two labels from the
 * first_name and last_name extras, all once in onCreate.
 */
package com.example.myapplication;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Shows the user's id as a QR code, for a place or an officer to scan, with the user's two names.
 */
public class MyCode extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_code);

        ImageView code_image = findViewById(R.id.code_image);
        TextView first_name = findViewById(R.id.first_name);
        TextView last_name = findViewById(R.id.last_name);

        // A missing extra gives null, and setText(null) leaves the label empty.
        first_name.setText(getIntent().getStringExtra("first_name"));
        last_name.setText(getIntent().getStringExtra("last_name"));

        try {
            // encode returns a matrix of at least 400 by 400, larger if the code needs more
            // modules, with the quiet zone already included. The bitmap takes its exact size.
            BitMatrix matrix = new QRCodeWriter().encode(getIntent().getStringExtra("user_data"), BarcodeFormat.QR_CODE, 400, 400);
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.RGB_565);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    // Each true module becomes a black pixel and each false one a white pixel,
                    // with one setPixel call per pixel: 160,000 calls for a 400-square matrix.
                    // RGB_565 is enough because nothing is transparent.
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            code_image.setImageBitmap(bitmap);
        } catch (WriterException e) {
            // If encoding fails, the image view gets no bitmap, but the names still show.
            e.printStackTrace();
        }
    }
}
