/*
 * Shows a full-screen camera scanner and passes the decoded text back to CodeScan. It writes into
 * CodeScan's static views and then closes itself. The camera runs only between onResume and
 * onPause, and the result handler is attached before each start.
 */
package com.example.myapplication;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScanArea extends AppCompatActivity implements  ZXingScannerView.ResultHandler{
    ZXingScannerView ScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScannerView = new ZXingScannerView(this);
        // The scanner view is built in code and used as the whole content, so no layout file is
        // involved.
        setContentView(ScannerView);

    }

    @Override
    //here we handle the result of our QR Code
    public void handleResult(Result result) {

        // A non-empty result goes into the input and reveals the record controls. An empty result
        // hides them and sets the error text.
        if(!result.getText().isEmpty())
        {

            //we use this to handle our data
            //result.getText() -  scanned result
            CodeScan.resultTextInput.setText(result.getText());
            CodeScan.btn_record.setVisibility(View.VISIBLE);
            CodeScan.radioGrp.setVisibility(View.VISIBLE);
            CodeScan.scan_btn.setVisibility(View.GONE);
        } else
        {
            CodeScan.errorTxt.setText("Invalid Result");
            CodeScan.btn_record.setVisibility(View.GONE);
            CodeScan.radioGrp.setVisibility(View.GONE);
            CodeScan.scan_btn.setVisibility(View.VISIBLE);
        }
        // Closing this screen returns to CodeScan, whose views were already updated above.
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
        // The handler is set again on every resume, before the camera starts, so a decode after
        // returning still reaches handleResult.
        ScannerView.setResultHandler(this);
        ScannerView.startCamera();
    }
}
