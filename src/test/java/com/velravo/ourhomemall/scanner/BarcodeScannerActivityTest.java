/*
 * Robolectric tests for BarcodeScannerActivity that reach its private detector, camera source and
 * camera by reflection. detect() finds the BarcodeDetector the activity built, takes the Processor
 * registered on it from Detector's own fields, and feeds it a one-item Detections. It then idles
 * the main looper, as a real detector would have delivered them. The tests check three cases: a
 * plain code is returned as the activity result, an email code is shown instead, and the camera
 * follows surface creation, the permission grant, resume and pause.
 */
package com.velravo.ourhomemall.scanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.velravo.ourhomemall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class BarcodeScannerActivityTest {

    /** The object of the given type that the given object holds in a private field. */
    private static <T> T held(Object owner, Class<?> in, Class<T> type) throws Exception {
        // Only the fields declared on the given class are searched, and the type must match
        // exactly. Inherited fields are found only when their declaring class is passed as in, and
        // the first matching field wins.
        for (Field field : in.getDeclaredFields()) {
            if (field.getType() == type) {
                // The fields are private, so access must be opened before get() works.
                field.setAccessible(true);
                return type.cast(field.get(owner));
            }
        }
        throw new AssertionError(in + " holds no " + type);
    }

    /** Hands the detections to the processor the activity set on the detector it built, as the detector would. */
    @SuppressWarnings("unchecked")
    private static void detect(BarcodeScannerActivity activity, Barcode barcode) throws Exception {
        BarcodeDetector detector = held(activity, BarcodeScannerActivity.class, BarcodeDetector.class);
        SparseArray<Barcode> items = new SparseArray<>();
        items.put(0, barcode);
        // The processor is held in a field of Detector itself, not of BarcodeDetector, so
        // Detector.class is searched here; the Detections are built with empty frame metadata and
        // marked operational.
        held(detector, Detector.class, Detector.Processor.class)
                .receiveDetections(new Detector.Detections<>(items, new Frame.Metadata(), true));
        // Anything the processor posts to the main thread runs only when the looper is idled, so
        // without this the asserts would see the state from before the detection.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void detectedCodeIsReturned() throws Exception {
        BarcodeScannerActivity activity = Robolectric.buildActivity(BarcodeScannerActivity.class).setup().get();
        // Only the start of the toast is compared, so text added after that sentence does not
        // break the test.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("바코드 스캐너가 구동됩니다."));
        Barcode barcode = new Barcode();
        barcode.displayValue = "8801234567890";
        detect(activity, barcode);

        // For a code without email data the activity is expected to finish with RESULT_OK and
        // return the displayed value under the "result" extra.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("8801234567890", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void emailCodeShowsItsAddress() throws Exception {
        BarcodeScannerActivity activity = Robolectric.buildActivity(BarcodeScannerActivity.class).setup().get();
        Barcode barcode = new Barcode();
        barcode.displayValue = "mailto:shop@velravo.com";
        barcode.email = new Barcode.Email();
        barcode.email.address = "shop@velravo.com";
        detect(activity, barcode);

        // When the barcode carries an email, the activity is expected to stay open and show the
        // address rather than the full mailto value.
        assertFalse(activity.isFinishing());
        assertEquals("shop@velravo.com", ((TextView) activity.findViewById(R.id.txtBarcodeValue)).getText().toString());
    }

    @Test
    public void cameraStartsWhenPermittedAndIsReleasedOnPause() throws Exception {
        ActivityController<BarcodeScannerActivity> controller = Robolectric.buildActivity(BarcodeScannerActivity.class).setup();
        BarcodeScannerActivity activity = controller.get();
        SurfaceView surface = activity.findViewById(R.id.surfaceView);
        // Robolectric creates no real surface, so the test takes the first callback registered on
        // the fake holder and calls surfaceCreated itself.
        SurfaceHolder.Callback callback = shadowOf(surface).getFakeSurfaceHolder().getCallbacks().iterator().next();
        callback.surfaceCreated(surface.getHolder());
        // The camera permission has not been granted yet, so creating the surface is expected to
        // request CAMERA alone.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // the permission dialog pauses the activity; the surface stays
        controller.pause();
        // The grant must be in place before the result arrives, and camera info must be added for
        // id 0, or no camera exists for the activity to open.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // 201 has to equal the request code the activity used, or the result would not be
        // recognised as the camera request.
        activity.onRequestPermissionsResult(201, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Resume is where the camera is expected to start, on the same surface holder created
        // before the pause.
        controller.resume();
        // Two reflection hops: the CameraSource held by the activity, then the Camera held by that
        // source.
        Camera camera = held(held(activity, BarcodeScannerActivity.class, CameraSource.class), CameraSource.class, Camera.class);
        assertTrue(shadowOf(camera).isPreviewing());
        assertSame(surface.getHolder(), shadowOf(camera).getPreviewDisplay());

        controller.pause();
        // A second pause must release the camera rather than merely stop the preview.
        assertTrue(shadowOf(camera).isReleased());
    }
}
