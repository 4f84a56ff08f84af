/*
 * Exercises ScanDecoder directly, without a camera. It builds NV21 buffers holding cloud-code QR
 * texts and passes them through startDecode with a Results listener. The recorded strings are
 * compared with what the licence check, the scan server and the check-mode rules should produce.
 * setUp points the network settings at the local test server, resets the decoder singleton and its
 * preview geometry, and fixes MAX_SIZE at 126 so the spacing cases have a known threshold.
 * tearDown restores the static licence and camera flags and stops the report uploader. Most
 * assertions wait, because answers come from other threads through the main looper.
 */
package com.priberio.decode.decode;

import android.app.Application;
import android.graphics.ImageFormat;

import com.priberio.decode.authorization.SDKManager;
import com.priberio.decode.camera.configuration.CameraConfiguration;
import com.priberio.decode.camera.preview.frame.FrameProcessor;
import com.priberio.decode.camera.preview.frame.PreviewFrame;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.decode.constant.DecodeConstant;
import com.priberio.decode.network.LicenseChecker;
import com.priberio.decode.network.SdkResultManager;
import com.priberio.decode.network.pojo.Product;
import com.priberio.decode.utils.PrefsUtil;
import com.priberio.decode.utils.ReportUploader;
import com.sl.speed.app.Fixtures;
import com.sl.speed.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {

    /**
     * Singleton shared by every test; setUp clears its state before each one.
     */
    private final ScanDecoder decoder = ScanDecoder.getInstance();
    private final Fixtures.Results results = new Fixtures.Results();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Fixtures.servers();
        Fixtures.freshDecoder();
        // Geometry computed from another test's frames is cleared, so the 480x480 frames here set
        // their own.
        decoder.previewSize = null;
        decoder.scanningFrame = null;
        // 126 is the spacing threshold: the check-mode test sends spacing 100 (under it, normal)
        // and 126 (at it, a copied code).
        Constants.MAX_SIZE = 126;
    }

    @After
    public void tearDown() {
        SDKManager.forceCheck = false;
        CameraConfiguration.isUseCamera2 = false;
        ReportUploader.getInstance().stop();
    }

    /** Decodes the text's QR code in a 480x480 NV21 frame in the given decode mode. */
    private void scan(String text, int mode) throws Exception {
        // Both the decoder's mode and the shared constant are set, since decoding and checks may
        // read either one.
        decoder.setDecodeMode(mode);
        DecodeConstant.decodeMode = mode;
        byte[] frame = Fixtures.qrFrame(text, 480, 480, true);
        decoder.startDecode(false, new FrameProcessor(new PreviewFrame(frame, 480, 480, ImageFormat.NV21)), results);
    }

    private void waitForResults(int count) throws Exception {
        // Waits for at least count results, so one extra result does not keep the wait running to
        // its ten-second limit.
        Fixtures.waitFor(() -> results.seen.size() >= count, null);
    }

    @Test
    public void licenceCheckWithoutKeyOrRefusedLeavesDecodingLocked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the application initialised the SDK at its start: no key in the manifest
        assertFalse(SDKManager.forceCheck);
        // An empty key confirms that no key was found in the manifest at start.
        assertEquals("", Constants.suntehckey);

        SDKManager.forceCheck = true;
        Constants.suntehckey = "key-the-server-refuses";
        // The check runs asynchronously against the test server, which refuses this key; the flag
        // is then expected to drop back to false.
        LicenseChecker.checkLicense(app);
        Fixtures.waitFor(() -> !SDKManager.forceCheck, null);
        assertFalse(SDKManager.forceCheck);
        // 0 means no check time was stored for the refused key.
        assertEquals(0L, PrefsUtil.getLastCheckTime(app));
        // The key goes back to empty so later tests start from the same state.
        Constants.suntehckey = "";

        scan(Fixtures.cloudCode("QZ20190001", 0, "0", "0", "100"), 0);
        waitForResults(1);
        // With the licence locked, the decoder answers at once with error 10003 instead of
        // decoding.
        assertEquals(Arrays.asList("error 10003 秘钥未授权"), results.seen);
    }

    @Test
    public void cloudCodeGoesToScanServerAndBack() throws Exception {
        SDKManager.forceCheck = true;
        scan(Fixtures.cloudCode("QZ20190001", 0, "0", "0", "100"), 0);
        // vid 2 and cid 3 come from the cloud code's trailing fields; tid 1001 and pid 5001 are
        // what the test expects for QZ20190001.
        String link = "priberio 0 http://" + server.address() + "/seal?vid=2&cid=3&tid=1001&pid=5001";
        Fixtures.waitFor(() -> results.seen.contains(link), null);
        assertTrue(results.seen.toString(), results.seen.contains(link));
    }

    @Test
    public void checkModeClassifiesAndReports() throws Exception {
        SDKManager.forceCheck = true;
        // Check mode sends reports, so the uploader is started here and stopped in tearDown.
        ReportUploader.getInstance().start();
        // A baseline count, because reports from earlier tests on the shared server stay in its
        // list.
        int reports = server.reports().size();
        // spacing under MAX_SIZE with check result 0: normal, sent and answered
        scan(Fixtures.cloudCode("QZ20190002", 1, "1", "0", "100"), 1);
        String link = "priberio 0 http://" + server.address() + "/seal?vid=2&cid=3&tid=1002&pid=5001";
        Fixtures.waitFor(() -> results.seen.contains(link), null);
        assertTrue(results.seen.toString(), results.seen.contains(link));
        Fixtures.waitFor(() -> server.reports().size() > reports, null);
        // The first new report must carry the spacing the code held.
        assertTrue(server.reports().get(reports).contains("\"spacing\":\"100\""));

        // spacing at MAX_SIZE or over: a copied code
        Fixtures.freshDecoder();
        results.seen.clear();
        scan(Fixtures.cloudCode("QZ20190002", 1, "1", "0", "126"), 1);
        waitForResults(1);
        assertTrue(results.seen.toString(), results.seen.contains("error 10007 复制码"));
        assertFalse(decoder.canDecode);

        // a failed check: sent once, nothing to the listener, decoding reopened
        Fixtures.freshDecoder();
        results.seen.clear();
        scan(Fixtures.cloudCode("QZ20190001", 1, "1", "1", "100"), 1);
        // More than reports + 2 means three new reports: one each for the normal, copied and
        // failed cases.
        Fixtures.waitFor(() -> server.reports().size() > reports + 2, null);
        Fixtures.waitFor(() -> decoder.canDecode, null);
        assertTrue(decoder.canDecode);
        // A failed check delivers no link, only the reopened gate.
        assertTrue(results.seen.toString(), !results.seen.toString().contains("priberio"));

        // a scan mode other than 0 and 1
        Fixtures.freshDecoder();
        results.seen.clear();
        // The code text says scanMode 2 while the decoder runs in mode 1; error 10005 is expected.
        scan(Fixtures.cloudCode("QZ20190001", 2, "1", "0", "100"), 1);
        Fixtures.waitFor(() -> results.seen.toString().contains("10005"), null);
        assertTrue(results.seen.toString(), results.seen.contains("error 10005 扫码模式异常"));
    }

    @Test
    public void verifyResponseBranches() throws Exception {
        // the listener comes with each frame; a locked SDK answers at once
        decoder.startDecode(false, null, results);
        waitForResults(1);
        // code 0 is expected to give a success with the erpip value as its text and state 0.
        decoder.verifyResponse("{\"code\":0,\"erpip\":\"http://seal/1\"}", new Product());
        waitForResults(2);
        // A non-zero code becomes an error carrying that code and the msg text.
        decoder.verifyResponse("{\"code\":5,\"msg\":\"未查询到该码\"}", new Product());
        waitForResults(3);
        // An empty answer is expected to give error -1 with empty text.
        decoder.verifyResponse("", new Product());
        // two results sent before either is delivered each keep their own text and state
        decoder.notifyResult("码", 2, 0);
        decoder.notifyResult("复制码", 10007, 0);
        // Six in all: the locked answer, three verify answers and the two notifications.
        waitForResults(6);
        assertEquals(Arrays.asList("error 10003 秘钥未授权", "priberio 0 http://seal/1", "error 5 未查询到该码", "error -1 ",
                "error 2 码", "error 10007 复制码"), results.seen);
    }

    @Test
    public void scanStartLoadsTheStoredImeiWhenNoneIsHeld() {
        Application app = RuntimeEnvironment.getApplication();
        // A stored IMEI with a current timestamp; startScan is expected to load it because
        // Constants.imei is empty.
        PrefsUtil.putString(app, PrefsUtil.IMEI_KEY, "860000000000001");
        PrefsUtil.putLong(app, PrefsUtil.TIME_KEY, System.currentTimeMillis());
        Constants.imei = "";
        SDKManager.forceCheck = true;
        ScanManager.getInstance().startScan();
        assertEquals("860000000000001", Constants.imei);
    }

    @Test
    public void originalFrameIsSavedWhenAsked() throws Exception {
        Constants.IS_SAVE_ORIGINAL_IMAGE = true;
        try {
            // A luminance-only frame (not NV21-sized) at rotation 0; the finally block switches
            // saving off even if decoding throws.
            decoder.decodeFrame(Fixtures.qrFrame("保存", 480, 480, false), 480, 480, 0);
        } finally {
            Constants.IS_SAVE_ORIGINAL_IMAGE = false;
        }
        String[] saved = new java.io.File(Constants.IMAGE_PATH).list();
        // Exactly one file is expected in the image directory, named with the original.jpg suffix.
        assertEquals(1, saved.length);
        assertTrue(saved[0].endsWith("original.jpg"));
    }

    @Test
    public void storedSdkResultSetsSizesAndCamera() {
        Application app = RuntimeEnvironment.getApplication();
        // The stored result is keyed by brand, model and a fixed suffix; its JSON sets camera type
        // 2 and the size and quality limits.
        PrefsUtil.putString(app, Constants.brand + "_" + Constants.model + "sdk_check_result",
                "{\"code\":0,\"cameraType\":2,\"maxDistance\":130,\"minDistance\":120,\"picQuality\":180}");
        SdkResultManager.getInstance().loadSdkResult();
        assertEquals(120, Constants.MAX_SIZE);
        assertEquals(130, Constants.MIN_SIZE);
        assertEquals(180, Constants.PIC_QUALITY);
        // cameraType 2 is expected to switch to Camera2, and loading a stored result also opens
        // the licence gate.
        assertTrue(CameraConfiguration.isUseCamera2);
        assertTrue(SDKManager.forceCheck);
    }
}
