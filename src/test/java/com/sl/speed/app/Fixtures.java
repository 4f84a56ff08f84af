package com.sl.speed.app;

import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.priberio.decode.decode.ScanDecoder;
import com.priberio.decode.network.HttpDataHleper;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.result.ScanResult;
import com.sl.speed.stubs.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test and start helpers: the stand-in servers, cloud-code texts, camera frames, waiting.
 */
public final class Fixtures {

    private static StubServer server;
    private static int port;

    /**
     * Starts the stand-in servers once and points the app's and the SDK's server settings at them.
     */
    public static StubServer servers() throws Exception {
        if (server == null) {
            server = StubServer.start(port);
            port = Integer.parseInt(server.address().split(":")[1]);
            System.setProperty("speed.base.url", "http://" + server.address() + "/api/");
        }
        HttpDataHleper.setScanUrl(server.address(), RuntimeEnvironment.getApplication());
        HttpDataHleper.SDK_DATA_UPLOAD_URL = "http://" + server.address() + "/decodeinfos/insert";
        HttpDataHleper.CHECK_MECHINE_MODEL_URL = "http://" + server.address() + "/plugins/ncompatibleModel/check";
        return server;
    }

    /**
     * Stops the stand-in servers; the next servers() starts them again on the same port.
     */
    public static void stopServers() {
        server.stop();
        server = null;
    }

    /**
     * A cloud-code text as ScanDecoder.parseCode reads it: id-scanMode- padded to 108 characters,
     * then .scanType.checkResult.spacing.quality.vid.cid.end
     */
    public static String cloudCode(String id, int scanMode, String scanType, String checkResult, String spacing) {
        StringBuilder text = new StringBuilder(id + "-" + scanMode + "-");
        while (text.length() < 108) {
            text.append('0');
        }
        return text + "." + scanType + "." + checkResult + "." + spacing + ".0500.2.3.0";
    }

    /**
     * A grey frame of width x height with the text's QR code in its middle; the buffer is NV21-sized
     * (a chroma half after the luminance plane) when nv21 is set.
     */
    public static byte[] qrFrame(String text, int width, int height, boolean nv21) throws Exception {
        int side = Math.min(width, height) * 5 / 12;
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side,
                java.util.Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        byte[] frame = new byte[nv21 ? width * height * 3 / 2 : width * height];
        java.util.Arrays.fill(frame, (byte) 0xff);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (matrix.get(x, y)) {
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        return frame;
    }

    /**
     * Runs the main looper until the condition holds (or 10 s pass), calling retry between tries.
     */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition, Runnable retry) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            if (retry != null) {
                retry.run();
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Drops what an earlier test left in the decoder singleton and opens decoding again.
     */
    public static void freshDecoder() {
        ScanDecoder.getInstance().stopDecode();
        ScanDecoder.getInstance().resetDecode();
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object target, Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(target);
    }

    /**
     * Records every result the decoder delivers.
     */
    public static class Results implements OnScanListener {
        public final List<String> seen = new ArrayList<>();

        @Override
        public void onScanPriberio(ScanResult scanResult) {
            seen.add("priberio " + scanResult.state + " " + scanResult.result);
        }

        @Override
        public void onScanQr(ScanResult scanResult) {
            seen.add("qr " + scanResult.state + " " + scanResult.result);
        }

        @Override
        public void onError(ScanResult scanResult) {
            seen.add("error " + scanResult.state + " " + scanResult.result);
        }
    }
}
