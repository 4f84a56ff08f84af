/*
 * Tests the SDK's own ScanCodeActivity screen under Robolectric. It covers the mode toggles, how
 * results given to its scan listener become toasts or new screens, and the help and result screens
 * it opens. It also covers the scan-line animation, the camera-permission refusal and the scan URL
 * switch in HttpDataHleper. setUp points the network settings at the test server and grants the
 * camera permission so the activity can start scanning. It then reads the activity's private
 * listener by reflection, so results can be injected without a camera. Started intents are read
 * back from the shadow one at a time, in launch order.
 */
package com.priberio.decode.ui;

import android.Manifest;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ToggleButton;

import com.priberio.decode.R;
import com.priberio.decode.decode.constant.DecodeConstant;
import com.priberio.decode.network.HttpDataHleper;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.result.ScanResult;
import com.sl.speed.app.Fixtures;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanCodeActivityTest {

    private ScanCodeActivity activity;
    private OnScanListener listener;

    @Before
    public void setUp() throws Exception {
        Fixtures.servers();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity = Robolectric.buildActivity(ScanCodeActivity.class).setup().get();
        // The listener is private; calling it directly feeds results as if the decoder had
        // delivered them.
        listener = Fixtures.field(activity, ScanCodeActivity.class, "scanListener");
    }

    /**
     * Only text and state are set on the result the listener receives.
     */
    private static ScanResult result(String text, int state) {
        ScanResult result = new ScanResult();
        result.result = text;
        result.state = state;
        return result;
    }

    private Intent next() {
        // Each call removes the oldest started intent, so consecutive calls walk the launches in
        // order.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void modeButtonsCheckOneAndSetMode() {
        ToggleButton query = (ToggleButton) activity.findViewById(R.id.tbtn_query);
        ToggleButton check = (ToggleButton) activity.findViewById(R.id.tbtn_check_code);
        ToggleButton qr = (ToggleButton) activity.findViewById(R.id.tbtn_qr_code);
        // Clicking one toggle must uncheck the other two; the modes expected are QR 2, check 1 and
        // query 0.
        qr.performClick();
        assertTrue(qr.isChecked() && !query.isChecked() && !check.isChecked());
        assertEquals(2, DecodeConstant.decodeMode);
        check.performClick();
        assertTrue(check.isChecked() && !query.isChecked() && !qr.isChecked());
        assertEquals(1, DecodeConstant.decodeMode);
        query.performClick();
        assertTrue(query.isChecked() && !check.isChecked() && !qr.isChecked());
        assertEquals(0, DecodeConstant.decodeMode);
    }

    @Test
    public void resultsAreRouted() {
        // Plain text with no link is expected as a toast.
        listener.onScanQr(result("纯文本", 1));
        assertEquals("纯文本", ShadowToast.getTextOfLatestToast());

        // Text that contains a link but does not start with one goes to the QR result screen, with
        // the full text as its extra.
        listener.onScanQr(result("见 http://example.org", 1));
        Intent intent = next();
        assertEquals(QrcodeResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("见 http://example.org", intent.getStringExtra("qr_content"));

        // A link on the listed portal host opens in the in-app web view, with extra parameters
        // (starting with lon) appended after its own query.
        listener.onScanQr(result("https://www.vendor-portal.example/p?id=1", 1));
        intent = next();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("web_url").startsWith("https://www.vendor-portal.example/p?id=1&lon="));

        // another site's link opens as it is, without the location and the device's ids
        listener.onScanQr(result("http://example.org/a", 1));
        intent = next();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://example.org/a", intent.getDataString());

        // A cloud-code result with state 0 opens unchanged in the web view; building that screen
        // from the intent checks that it loads exactly that URL.
        listener.onScanPriberio(result("http://seal/1?vid=2", 0));
        intent = next();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://seal/1?vid=2", intent.getStringExtra("web_url"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("http://seal/1?vid=2", shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void sdkErrorShowsItsMessage() {
        // For a copied-code error, the result's own text is shown.
        listener.onError(result("复制码", OnScanListener.SCAN_RESULT_CODECOPY));
        assertEquals("复制码", ShadowToast.getTextOfLatestToast());
        // For a key error the text is empty, and the screen shows its fixed message instead.
        listener.onError(result("", OnScanListener.PRIBERIO_KEY_ERROR));
        assertEquals("授权码key信息错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpOpensAndBackButtonsFinish() {
        // a finger's tap at the centre of the visible 帮助 button
        View button = activity.findViewById(R.id.rl_help_btn);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        float x = at[0] + button.getWidth() / 2f, y = at[1] + button.getHeight() / 2f;
        // The tap goes through the decor view, not performClick, so the button must be laid out
        // and on top at that point to receive it.
        View decor = activity.getWindow().getDecorView();
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // A view runs its click handler through a posted message on ACTION_UP, so the looper is
        // run before the started intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent intent = next();
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        help.findViewById(R.id.back_btn).performClick();
        assertTrue(help.isFinishing());

        // The QR result screen is built with only the extra it needs, to check that it shows the
        // text and closes on back.
        QrcodeResultActivity qr = Robolectric.buildActivity(QrcodeResultActivity.class,
                new Intent().putExtra("qr_content", "内容")).setup().get();
        assertEquals("内容", ((android.widget.TextView) qr.findViewById(R.id.tv_content)).getText().toString());
        qr.findViewById(R.id.back_btn).performClick();
        assertTrue(qr.isFinishing());

        activity.findViewById(R.id.ib_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scanLineSweepsTheFrame() {
        View line = activity.findViewById(R.id.iv_scan_line);
        View frame = activity.findViewById(R.id.iv_capture);
        View parent = (View) line.getParent();
        Animation sweep = line.getAnimation();
        // The animation is initialised by hand with the line's and its parent's sizes, because no
        // drawing pass runs to do it.
        sweep.initialize(line.getWidth(), line.getHeight(), parent.getWidth(), parent.getHeight());
        Transformation end = new Transformation();
        // The transformation at start time plus duration is the sweep's final position.
        sweep.getTransformation(sweep.getStartTime() + sweep.getDuration(), end);
        float[] values = new float[9];
        end.getMatrix().getValues(values);
        int[] lineAt = new int[2], frameAt = new int[2];
        line.getLocationInWindow(lineAt);
        frame.getLocationInWindow(frameAt);
        // The line must start at the frame's top-left with the frame's width. Its final Y
        // translation must put it at the frame's bottom edge within half a pixel, e.g. frame top
        // 200 and height 300 need MTRANS_Y 300.
        assertEquals(frameAt[0], lineAt[0]);
        assertEquals(frame.getWidth(), line.getWidth());
        assertEquals(frameAt[1], lineAt[1]);
        assertEquals(frameAt[1] + frame.getHeight(), lineAt[1] + values[Matrix.MTRANS_Y], 0.5f);
    }

    @Test
    public void refusedCameraPermissionShowsError() {
        // Request code 1 with a denial; the activity is expected to add an error dialog fragment
        // tagged "dialog".
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Fragment commits are asynchronous; executing them makes the dialog findable.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void scanUrlSwitchesByNetTypeForListedPackage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Net type 2 for this app's own package is expected to switch the scan URL and return
        // true.
        assertTrue(HttpDataHleper.setScanUrl(2, app));
        assertEquals("http://192.168.1.116:8081/plugins/scan", HttpDataHleper.SCANQUERYHTTPURL);
        // A context that reports a package other than the app's own.
        ContextWrapper other = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "other.app";
            }
        };
        // The unlisted package gets false, and the URL keeps its previous value.
        assertFalse(HttpDataHleper.setScanUrl(0, other));
        assertEquals("http://192.168.1.116:8081/plugins/scan", HttpDataHleper.SCANQUERYHTTPURL);
        // The static scan URL was changed, so it is pointed back at the test server for later
        // tests.
        Fixtures.servers();
    }
}
