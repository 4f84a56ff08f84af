/*
 * Runs the demo app's ScanActivity end to end under Robolectric. QR frames go to the shadowed
 * camera's preview callback, the SDK decodes them and asks the scan server, and the app then
 * queries its own server and opens a screen or shows a toast. setUp starts the test servers,
 * grants camera and phone-state permissions, opens the licence gate and resets the decoder. It
 * then builds the activity, fires the preview's surface callback so the camera opens, and reads
 * that camera by reflection. Both scan helpers repeat the frame until a condition holds. Tests
 * cover cloud codes with location, refusals, network and server failures, QR mode, the torch and
 * query parsing.
 */
package com.sl.speed.app;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priberio.decode.authorization.SDKManager;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.network.HttpDataHleper;
import com.priberio.decode.scan.PriberioScanManage;
import com.priberio.decode.scan.ScanManagerBase;
import com.sl.speed.app.http.HttpBuilder;
import com.sl.speed.stubs.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    private Application app;
    private ScanActivity activity;
    private Camera camera;

    @Before
    public void setUp() throws Exception {
        Fixtures.servers();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        // behind the licence check
        SDKManager.forceCheck = true;
        Fixtures.freshDecoder();
        activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        TextureView preview = (TextureView) activity.findViewById(R.id.act_preview);
        // The camera opens only when the preview surface arrives, so the callback is fired by hand
        // at 480x640.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);
        PriberioScanManage manage = Fixtures.field(activity, ScanActivity.class, "mPriberioScanManage");
        // The manager's camera is private to ScanManagerBase; the torch test inspects its flash
        // mode through it.
        camera = Fixtures.field(manage, ScanManagerBase.class, "camera");
    }

    @After
    public void tearDown() throws Exception {
        SDKManager.forceCheck = false;
        // the scan stops, and answers still on their way land in this test
        ((PriberioScanManage) Fixtures.field(activity, ScanActivity.class, "mPriberioScanManage")).stopScan();
        // The pause gives worker threads time to finish before the looper delivers their answers.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Shows the text's QR code to the camera until the screen starts another one or shows a message
     * (or 10 s pass).
     */
    private Intent scan(String text) throws Exception {
        // Cleared first, so a toast from an earlier scan does not end the wait at once.
        ShadowToast.reset();
        // Peek leaves the intent in place for the helper below to take and return.
        return scan(text, () -> shadowOf(activity).peekNextStartedActivity() != null
                || ShadowToast.getTextOfLatestToast() != null);
    }

    /**
     * Shows the text's QR code to the camera until done holds (or 10 s pass).
     */
    private Intent scan(String text, Callable<Boolean> done) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        final byte[] frame = Fixtures.qrFrame(text, size.width, size.height, true);
        // The frame is fed on every poll, not once, so the decoder keeps getting input until done
        // holds.
        Fixtures.waitFor(done, () -> shadowOf(camera).invokePreviewCallback(frame));
        // null when the wait ended on a toast or ran out of time.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void cloudCodeOpensTheSealWithLocation() throws Exception {
        // no location yet: the SDK is told so
        assertEquals("没有提供位置定位", Constants.address);
        // location allowed: the application, started again, follows the device's location
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // onCreate runs again so the application can start following the location now that the
        // permission is granted.
        app.onCreate();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.2);
        location.setLongitude(121.5);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // The simulated fix is delivered through the main looper, so it is run before the values
        // are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        assertEquals(121.5, Constants.longitude, 0);
        assertEquals(31.2, Constants.latitude, 0);

        // QZ20190001 in query mode; the web screen is expected to show the seal's fields from the
        // app's server.
        Intent intent = scan(Fixtures.cloudCode("QZ20190001", 0, "0", "0", "100"));
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("气瓶安全封条编号：FT2019-A1001", text(web, R.id.txtSerialNumber));
        assertEquals("气瓶安全封条批号：B201901", text(web, R.id.txtBatchNumber));
        assertEquals("重装单位：某某燃气有限公司", text(web, R.id.txtCompany));
        assertEquals("气瓶安全封条有效期：2024-01-14", text(web, R.id.txtExpired));
        // no address for the place: the request says so
        assertEquals("地址：地理位置抓取失败", text(web, R.id.txtAddress));
    }

    @Test
    public void refusedSealShowsMsgAndScanningResumes() throws Exception {
        String code = Fixtures.cloudCode("QZ20190003", 0, "0", "0", "100");
        // null: the lookup for QZ20190003 ends in a toast, not a screen.
        assertNull(scan(code));
        assertEquals("未找到该气瓶封条", ShadowToast.getTextOfLatestToast());
        // scanning goes on: the same code is looked up again
        assertNull(scan(code));
        assertEquals("未找到该气瓶封条", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void networkFailureShowsMessage() throws Exception {
        // A separate server keeps the SDK's scan lookup working after the shared servers, the
        // app's included, are stopped, so only the app's request fails.
        StubServer sdkServer = StubServer.start(0);
        HttpDataHleper.setScanUrl(sdkServer.address(), app);
        Fixtures.stopServers();
        scan(Fixtures.cloudCode("QZ20190001", 0, "0", "0", "100"));
        sdkServer.stop();
        assertEquals("网络错误，请重新扫描", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qrModeOpensTextOrLink() throws Exception {
        activity.findViewById(R.id.img_qrcode_btn).performClick();
        assertEquals("二维码/条形码", text(activity, R.id.txtTitle));
        Intent intent = scan("气瓶 A1001");
        assertEquals(CodeResultActivity.class.getName(), intent.getComponent().getClassName());
        CodeResultActivity result = Robolectric.buildActivity(CodeResultActivity.class, intent).setup().get();
        assertEquals("气瓶 A1001", text(result, R.id.txtResult));

        Fixtures.freshDecoder();
        intent = scan("http://example.org/seal");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://example.org/seal", intent.getDataString());

        // an address without a scheme opens as http
        Fixtures.freshDecoder();
        intent = scan("www.example.org/seal");
        assertEquals("http://www.example.org/seal", intent.getDataString());
    }

    @Test
    public void serverErrorLetsTheNextCodeThrough() throws Exception {
        // the app's server answers 500 to the first code; then it is back and a code goes through
        StubServer sdkServer = StubServer.start(0);
        HttpDataHleper.setScanUrl(sdkServer.address(), app);
        Fixtures.stopServers();
        // The failing server binds the app's base host and port, freed by stopServers, so the
        // app's request gets a 500.
        URI base = URI.create(HttpBuilder.BASE_URL);
        HttpServer failing = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        // One-element array, so the handler lambda can count the requests.
        final int[] asked = {0};
        failing.createContext("/", exchange -> {
            asked[0]++;
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        String code = Fixtures.cloudCode("QZ20190001", 0, "0", "0", "100");
        // This wait ends as soon as the failing server has been asked once.
        scan(code, () -> asked[0] > 0);
        // Gives the 500 answer time to be handled before the failing server is stopped.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        failing.stop(0);
        sdkServer.stop();
        // Starts the shared servers again on their old port, so the app's base URL reaches them.
        Fixtures.servers();
        // only a screen ends the wait: a late answer from the stopped server may still show a message
        Intent intent = scan(code, () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void flashlightTurnsBottomBarLightGrey() {
        ViewGroup bottom = (ViewGroup) activity.findViewById(R.id.lg_bottom);
        // The torch control is the bar's last child.
        View light = bottom.getChildAt(bottom.getChildCount() - 1);
        light.performClick();
        // Torch on turns the bar light grey and puts the camera in torch mode; the second click
        // restores black and off.
        assertEquals(activity.getResources().getColor(R.color.lightGray), ((ColorDrawable) bottom.getBackground()).getColor());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        light.performClick();
        assertEquals(activity.getResources().getColor(R.color.black), ((ColorDrawable) bottom.getBackground()).getColor());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    }

    @Test
    public void backFinishes() {
        activity.findViewById(R.id.ivBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void queryValuesAreLettersAndDigitsOnly() throws Exception {
        // Private method, reached by reflection; it takes a URL and a parameter name.
        Method query = ScanActivity.class.getDeclaredMethod("GetQueryStringWithUrl", String.class, String.class);
        query.setAccessible(true);
        assertEquals("1001", query.invoke(activity, "http://h/seal?vid=2&tid=1001", "tid"));
        assertEquals("2", query.invoke(activity, "http://h/seal?vid=2&tid=1001", "vid"));
        // A value with a character other than letters and digits gives empty, as does the missing
        // parameter below.
        assertEquals("", query.invoke(activity, "http://h/seal?vid=2&tid=10-01", "tid"));
        assertEquals("", query.invoke(activity, "http://h/seal?vid=2", "pid"));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
