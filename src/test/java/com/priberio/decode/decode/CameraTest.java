/*
 * Drives PriberioScanManage under Robolectric against a shadowed camera. It checks that preview
 * frames reach the registered listener and that the torch and decode-mode switches take effect. It
 * also checks that report uploads keep working across a scan restart, and that stopping the scan
 * releases the camera and drops queued results. Each test starts in openCamera, which resets the
 * decoder singleton, starts the scan on a TextureView and fires the surface callback by hand. The
 * opened Camera is then read from a private field so its shadow can be driven. tearDown clears the
 * static licence flag and stops the scan.
 */
package com.priberio.decode.decode;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;

import com.priberio.decode.authorization.SDKManager;
import com.priberio.decode.decode.constant.DecodeConstant;
import com.priberio.decode.scan.PriberioScanManage;
import com.priberio.decode.scan.ScanManagerBase;
import com.priberio.decode.utils.ReportUploader;
import com.sl.speed.app.Fixtures;
import com.sl.speed.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    /**
     * Records each delivered result as one string, so assertions compare plain text in arrival
     * order.
     */
    private final Fixtures.Results results = new Fixtures.Results();
    private final PriberioScanManage manage = new PriberioScanManage();
    private Camera camera;
    private Activity activity;
    private TextureView view;

    @Before
    public void openCamera() throws Exception {
        // The licence flag is static and shared across the whole run; tearDown sets it back to
        // false.
        SDKManager.forceCheck = true;
        // The decoder is a singleton, so a closed decode gate or pending results left by an
        // earlier test are dropped first.
        Fixtures.freshDecoder();
        activity = Robolectric.setupActivity(Activity.class);
        view = new TextureView(activity);
        manage.init();
        manage.registerScanListener(results);
        manage.statScan(activity, view);
        // the view's surface arrives: the camera opens on it
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);
        // The camera is private to ScanManagerBase, so it is read by reflection; tests then drive
        // it through its Robolectric shadow.
        camera = Fixtures.field(manage, ScanManagerBase.class, "camera");
    }

    @After
    public void tearDown() {
        SDKManager.forceCheck = false;
        manage.stopScan();
    }

    @Test
    public void qrFrameFromPreviewCallbackReachesListener() throws Exception {
        manage.setScanMode(2);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame is built at the camera's own preview size and NV21-sized, so the decoder reads
        // it with the dimensions the camera reports.
        final byte[] frame = Fixtures.qrFrame("https://example.org/qr", size.width, size.height, true);
        // The frame is fed again on every poll until a result is recorded or ten seconds pass, so
        // a single callback that arrives too early does not fail the test.
        Fixtures.waitFor(() -> !results.seen.isEmpty(), () -> shadowOf(camera).invokePreviewCallback(frame));
        // Results joins "qr", the state and the text; the test expects state 1 for a QR code.
        assertEquals("qr 1 https://example.org/qr", results.seen.get(0));
    }

    @Test
    public void reportsAreUploadedAgainAfterTheScanRestarts() throws Exception {
        StubServer server = Fixtures.servers();
        manage.stopScan();
        manage.statScan(activity, view);
        // Counted after the restart, so only the report sent below is measured against it.
        int reports = server.reports().size();
        ReportUploader.getInstance().report("2", "3", "0", "100", "0500", "brand", "9", "model", 1);
        // Upload happens off the test thread, so the test polls until one more report arrives.
        Fixtures.waitFor(() -> server.reports().size() > reports, null);
        assertEquals(reports + 1, server.reports().size());
    }

    @Test
    public void flashlightSwitchesTorch() {
        assertTrue(manage.switchFlashlight(true));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        // switchFlashlight returns the torch's new state, so switching off returns false.
        assertFalse(manage.switchFlashlight(false));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertFalse(manage.isOpenFlashlight());
    }

    @Test
    public void modeSwitchSetsDecoderMode() {
        manage.setScanMode(1);
        assertEquals(1, ScanDecoder.decodeMode);
        assertEquals(1, DecodeConstant.decodeMode);
        // 7 is outside the modes set elsewhere; both the decoder's and the shared constant's mode
        // are expected to fall back to 0.
        manage.setScanMode(7);
        assertEquals(0, ScanDecoder.decodeMode);
        assertEquals(0, DecodeConstant.decodeMode);
    }

    @Test
    public void stopScanReleasesCameraAndDropsPendingResults() throws Exception {
        // A result is queued before the stop, to check that stopScan discards it instead of
        // delivering it later.
        ScanDecoder.getInstance().notifyResult("pending", 1, 2);
        manage.stopScan();
        assertTrue(shadowOf(camera).isReleased());
        assertNull(Fixtures.field(manage, ScanManagerBase.class, "camera"));
        // Running the main looper lets any posted delivery run; the listener must still be empty
        // afterwards.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(results.seen.isEmpty());
    }
}
