/*
 * Runs the camera-2 path under Robolectric against a fake back camera: it starts a scan on an
 * unattached TextureView, fires the surface callback by hand, waits for the first preview request,
 * then checks the flash mode, the sensitivity taken from capture results, the torch switch and the
 * release on stopScan. Fixtures.field reads a named field declared in the given class.
 */
package com.priberio.decode.decode;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.util.Size;
import android.view.TextureView;

import com.priberio.decode.camera.callbacks.Camera2Controller;
import com.priberio.decode.camera.configuration.CameraConfiguration;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.scan.PriberioScanManage;
import com.priberio.decode.scan.ScanManagerBase;
import com.sl.speed.app.Fixtures;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.TotalCaptureResultBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Camera2Test {

    /**
     * isUseCamera2 is static, so it is reset to keep camera 1 as the default for other tests.
     */
    @After
    public void tearDown() {
        CameraConfiguration.isUseCamera2 = false;
    }

    @Test
    public void camera2PreviewsAndSwitchesTorchOnTheRepeatingRequest() throws Exception {
        CameraConfiguration.isUseCamera2 = true;
        Activity activity = Robolectric.setupActivity(Activity.class);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        // Back-facing, so open does not skip the camera.
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        // Two YUV sizes give choosePreviewSize a choice to make.
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder()
                        .addOutputSize(ImageFormat.YUV_420_888, new Size(1280, 720))
                        .addOutputSize(ImageFormat.YUV_420_888, new Size(3840, 2160)).build());
        // Registered as "0", so getCameraIdList returns this camera.
        shadowOf((CameraManager) activity.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);

        PriberioScanManage manage = new PriberioScanManage();
        manage.init();
        TextureView view = new TextureView(activity);
        manage.statScan(activity, view);
        // The view is never attached, so its surface is not available and the scan waits on the
        // listener; calling it here opens the camera.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        Camera2Controller camera = Fixtures.field(manage, ScanManagerBase.class, "camera2");
        // Opening and the session run on the controller's background thread, so the test polls
        // until previewRequest is set.
        Fixtures.waitFor(() -> Fixtures.field(camera, Camera2Controller.class, "previewRequest") != null, null);
        CaptureRequest request = Fixtures.field(camera, Camera2Controller.class, "previewRequest");
        // No torch was asked for before starting, so the first request has the flash off.
        assertEquals(CaptureRequest.FLASH_MODE_OFF, (int) request.get(CaptureRequest.FLASH_MODE));

        // a frame's result gives its sensitivity; one that reports none leaves the last
        CameraCaptureSession.CaptureCallback frames = Fixtures.field(camera, Camera2Controller.class, "captureCallback");
        frames.onCaptureCompleted(null, request, TotalCaptureResultBuilder.newBuilder()
                .set(CaptureResult.SENSOR_SENSITIVITY, 400).set(CaptureResult.CONTROL_AF_MODE, 4).build());
        assertEquals(400, Constants.iso_value);
        frames.onCaptureCompleted(null, request, TotalCaptureResultBuilder.newBuilder().build());
        assertEquals(400, Constants.iso_value);

        // The session exists now, so setFlash builds and sets the new request on this thread and
        // no waiting is needed.
        manage.switchFlashlight(true);
        request = Fixtures.field(camera, Camera2Controller.class, "previewRequest");
        assertEquals(CaptureRequest.FLASH_MODE_TORCH, (int) request.get(CaptureRequest.FLASH_MODE));

        manage.stopScan();
        // close runs synchronously, so the device and the manager's controller are already
        // cleared.
        assertNull(Fixtures.field(camera, Camera2Controller.class, "cameraDevice"));
        assertNull(Fixtures.field(manage, ScanManagerBase.class, "camera2"));
    }
}
