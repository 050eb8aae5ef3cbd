/*
 * Barcode scanner screen that hands the first non-email code it reads back to the Activity that
 * started it. onCreate binds the views, each onResume builds a fresh detector and camera source
 * and attaches a new surface callback, and onPause releases the camera source. A detector and
 * camera pair therefore lives for only one resumed period. The surface callback starts the camera
 * when permission is held and requests it otherwise. Detections arrive off the UI thread and are
 * posted to the result view.
 */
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
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.velravo.ourhomemall.R;

import java.io.IOException;

public class BarcodeScannerActivity extends AppCompatActivity {

    private BarcodeDetector barcodeDetector;
    private CameraSource cameraSource;
    SurfaceView surfaceView;
    TextView valueText;
    /**
     * Kept so the next startScanning can detach it; otherwise each resume would add another
     * callback still bound to an older camera source.
     */
    SurfaceHolder.Callback surfaceCallback;
    /**
     * True while the preview surface is alive; set and cleared by the callback and read by
     * startScanning to decide whether to start the camera itself.
     */
    boolean surfaceExists;
    String scannedValue = "";

    private void initViews() {
        valueText = findViewById(R.id.txtBarcodeValue);
        surfaceView = findViewById(R.id.surfaceView);
    }
    private void startScanning(){
        Toast.makeText(this.getApplicationContext(), "바코드 스캐너가 구동됩니다.\n바코드를 인식해주세요.", Toast.LENGTH_SHORT).show();
        // Create Barcode Detector using its Builder
        barcodeDetector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.ALL_FORMATS).build();
        // Create Camera Source and its properties
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setRequestedPreviewSize(1920, 1080)
                .setAutoFocusEnabled(true)
                .build();
        // Add Callback to SurfaceView, in place of the one an earlier resume added
        surfaceView.getHolder().removeCallback(surfaceCallback);
        surfaceCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceExists = true;
                try {
                    // Without permission the camera is not started here; 201 is the request code
                    // sent with the permission prompt.
                    if(ContextCompat.checkSelfPermission(BarcodeScannerActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
                        cameraSource.start(surfaceView.getHolder());
                    }else{
                        ActivityCompat.requestPermissions(BarcodeScannerActivity.this,new String[]{Manifest.permission.CAMERA},201);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceExists = false;
                // Stops the camera source that is current when the surface goes away.
                cameraSource.stop();
            }
        };
        surfaceView.getHolder().addCallback(surfaceCallback);
        // a surface kept through a pause, such as the permission dialog's, is not created again: start on it now
        if (surfaceExists && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            surfaceCallback.surfaceCreated(surfaceView.getHolder());
        }
        // Set Processor on Barcode Detector to detect barcodes
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }
            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                // Frames with no barcode are ignored, and only the first detected item is used.
                if (barcodes.size() != 0) {
                    // receiveDetections runs on the detector's thread, so view updates and
                    // finishing are posted to the UI thread.
                    valueText.post(new Runnable() {
                        @Override
                        public void run() {
                            // An email barcode only shows its address and scanning continues; any
                            // other barcode ends the scan.
                            if(barcodes.valueAt(0).email != null){
                                 valueText.removeCallbacks(null);
                                 scannedValue = barcodes.valueAt(0).email.address;
                                 valueText.setText(scannedValue);
                            } else{
                                scannedValue = barcodes.valueAt(0).displayValue;
                                valueText.setText(scannedValue);
                                Intent intent = new Intent();
                                intent.putExtra("result", scannedValue);
                                // The caller reads the decoded text from the "result" extra of the
                                // returned Intent.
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
        // Frees the camera source built for this resumed period; onResume builds a new one.
        cameraSource.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scanning is rebuilt on every resume because onPause released the previous camera source.
        startScanning();
    }
}
