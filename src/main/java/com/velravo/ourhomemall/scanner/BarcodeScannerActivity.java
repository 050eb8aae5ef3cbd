package com.velravo.ourhomemall.scanner;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import c3.b_2;

import com.google.android.gms.vision.barcode.Barcode;
import com.velravo.ourhomemall.R;

import d3.a_2;

import java.io.IOException;

public class BarcodeScannerActivity extends AppCompatActivity {

    private a_2 barcodeDetector;
    private c3.a_2 cameraSource;
    SurfaceView surfaceView;
    TextView valueText;
    String scannedValue = "";

    private void initViews() {
        valueText = findViewById(R.id.txtBarcodeValue);
        surfaceView = findViewById(R.id.surfaceView);
    }
    private void startScanning(){
        Toast.makeText(this.getApplicationContext(), "바코드 스캐너가 구동됩니다.\n바코드를 인식해주세요.", Toast.LENGTH_SHORT).show();
        // Create Barcode Detector using its Builder
        barcodeDetector = new a_2.a_3(this).b(0).a();
        // Create Camera Source and its properties
        cameraSource = new c3.a_2.a_3(this, barcodeDetector)
                .c(1920, 1080)
                .b(true)
                .a();
        // Add Callback to SurfaceView
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    if(y.a_2.a(BarcodeScannerActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
                        cameraSource.b(surfaceView.getHolder());
                    }else{
                        x.a_2.k(BarcodeScannerActivity.this,new String[]{Manifest.permission.CAMERA},201);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                cameraSource.c();
            }
        });
        // Set Processor on Barcode Detector to detect barcodes
        barcodeDetector.e(new b_2.b_3<Barcode>() {
            @Override
            public void a() {
            }
            @Override
            public void b(b_2.a_2<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.a();
                if (barcodes.size() != 0) {
                    valueText.post(new Runnable() {
                        @Override
                        public void run() {
                            if(barcodes.valueAt(0).g != null){
                                 valueText.removeCallbacks(null);
                                 scannedValue = barcodes.valueAt(0).g.c;
                                 valueText.setText(scannedValue);
                            } else{
                                scannedValue = barcodes.valueAt(0).d;
                                valueText.setText(scannedValue);
                                Intent intent = new Intent();
                                intent.putExtra("result", scannedValue);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_barcode);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraSource.a();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startScanning();
    }
}
