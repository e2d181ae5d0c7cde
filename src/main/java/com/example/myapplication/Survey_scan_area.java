/*
 * A full-screen camera scanner that reads one code and hands its text to Survey_scan_code through
 * that class's static views, then returns with onBackPressed. The camera runs only between
 * onResume and onPause, and the result handler is registered again on every resume.
 */
package com.example.myapplication;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class Survey_scan_area extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    ZXingScannerView ScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScannerView = new ZXingScannerView(this);
        setContentView(ScannerView);
    }

    @Override
    public void handleResult(Result result) {
        String myResult = result.getText();
        // Non-empty text goes into Survey_scan_code's result field and shows its btn_record. Empty
        // text only changes errorTxt's text, not its visibility.
        if(!myResult.isEmpty())
        {
            Survey_scan_code.resultTextInput.setText(myResult);
            Survey_scan_code.btn_record.setVisibility(View.VISIBLE);
            Survey_scan_code.scan_btn.setVisibility(View.GONE);
            Survey_scan_code.personPic.setVisibility(View.GONE);
            Survey_scan_code.user_info.setVisibility(View.GONE);
            Survey_scan_code.user_status.setVisibility(View.GONE);
        }
        else
        {
            Survey_scan_code.errorTxt.setText("Invalid Result");
            Survey_scan_code.btn_record.setVisibility(View.GONE);
            Survey_scan_code.scan_btn.setVisibility(View.VISIBLE);
        }

        // Leaves the scanner in both cases, returning to the screen whose views were just updated.
        onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScannerView.stopCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScannerView.setResultHandler(this);
        ScannerView.startCamera();
    }
}
