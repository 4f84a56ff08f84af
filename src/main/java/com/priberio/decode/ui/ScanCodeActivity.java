/*
 * Full-screen camera scanning screen built on PriberioScanManage. onCreate binds views, prepares
 * the scan-line animation and creates and inits the manager. onResume starts the animation and the
 * scan, after checking the camera permission, and onStop undoes both, so each visible period is
 * one scan session. The toggle buttons choose query, anti-counterfeit or QR mode, which is stored
 * in scanMode and reapplied on every start. ScanListenerAdapter passes results back into
 * handleScanResult, openWebPage and handleSdkError. These open web pages, the QR result screen or
 * a message, and reset the decoder so the next code can be read.
 */
package com.priberio.decode.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.priberio.decode.R;
import com.priberio.decode.camera.view.AutoFitTextureView;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.decode.info.ScreenInfo;
import com.priberio.decode.scan.PriberioScanManage;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.ui.base.BaseActivity;
import com.priberio.decode.ui.view.ErrorDialog;
import com.priberio.decode.utils.SystemUtil;
import com.priberio.decode.utils.DebugUtil;

import java.util.Locale;

public class ScanCodeActivity extends BaseActivity
        implements View.OnClickListener{


    /**
     * The three mode toggles act as one radio group; the select*Mode methods check exactly one of
     * them.
     */
    private ToggleButton qrCodeButton;//二维码
    private ToggleButton checkCodeButton;//查验码
    private ToggleButton queryButton;//查询按钮
    private ToggleButton helpButton;

    private ImageButton backButton;
    private ToggleButton flashToggle;
    private RelativeLayout cameraFlashLayout;
    private RelativeLayout helpPressLayout;


    private ImageView scanLineView;
    private TextView codeInfoView;
    private ImageView captureView;
    private AutoFitTextureView previewView;
    private TranslateAnimation scanAnimation;

    PriberioScanManage scanManage;

    private Context context;
    /**
     * Last chosen mode: 0 query, 1 anti-counterfeit, 2 QR, as set by the select*Mode methods. It
     * is sent again in startScanning, so the choice survives stop and resume.
     */
    private int scanMode = 0;
    /**
     * One adapter instance is reused for every register and unregister call on the manager.
     */
    private OnScanListener scanListener = new ScanListenerAdapter(this);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*
         * 去掉状态栏（要放在setContentView之前）
         */
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  //保持屏幕常亮

        context = this;

        // Window flags and the no-title feature are set above because they must be in place before
        // the content view is created.
        setContentView(R.layout.activity_scan_code);

        // bindViews must run before initScanLine, which makes scanLineView visible.
        bindViews();
        initScanLine();
        initScanManage();

    }

    @Override
    protected void onResume() {
        super.onResume();
        startScanLine();
        // Paired with onStop, which stops the scan line and the scan, so a new scan session begins
        // each time the screen returns.
        startScanning();
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    private void startScanning() {
        // On API 23 and above without camera permission, the scan is not started; the request
        // result only shows a dialog on denial and does not start scanning itself.
        if (SystemUtil.getSDKVersion() >= Build.VERSION_CODES.M&&
                ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED){
            requestCameraPermission();
            return;
        }

        // statScan runs first because it resets the decoder; the listener and the stored mode are
        // then applied to the running manager, and the flash is switched on for each session.
        scanManage.statScan(ScanCodeActivity.this,previewView);
        scanManage.registerScanListener(scanListener);
        scanManage.setScanMode(scanMode);
        setFlashlight(true);
    }

    /**
     * Fires on both gaining and losing focus; by then the views are laid out, so their positions
     * and sizes are real rather than zero.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        Rect scanningFrame = getFrameRect(captureView);
        Point previewSize = getPreviewSize(previewView);

        ScreenInfo mScreenInfo = new ScreenInfo();
        mScreenInfo.setPreviewSize(previewSize);
        mScreenInfo.setScanningFrameInfo(scanningFrame);

        scanManage.setScreenInfo(mScreenInfo);

    }

    /**
     * Window coordinates of the capture frame. Example: a 400x400 view placed at (40, 300) gives
     * Rect(40, 300, 440, 700).
     */
    private Rect getFrameRect(ImageView container) {
        int[] screenPos = new int[2];
        container.getLocationInWindow(screenPos);
        int x = screenPos[0];
        int y = screenPos[1];
        int width = container.getWidth();
        int height = container.getHeight();
        return new Rect(x, y, x + width, y + height);
    }

    private Point getPreviewSize(TextureView previewView) {
        int width = previewView.getWidth();
        int height = previewView.getHeight();
        return new Point(width, height);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestCameraPermission() {
        // Request code 1 is the value checked in onRequestPermissionsResult.
        requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            // Anything other than exactly one granted result counts as a denial and shows the
            // permission dialog.
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ErrorDialog.newInstance("相机权限申请")
                        .show(getSupportFragmentManager(), "dialog");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopScanLine();
        // The manager stops and closes the camera, then this class's listener reference is
        // cleared; the manager object itself is kept for the next onResume.
        scanManage.stopScan();
        scanManage.unRegisterScanListerer(scanListener);

    }



    /**
     * Null or empty URLs are ignored; otherwise the URL opens in the in-app WebViewActivity under
     * the extra "web_url".
     */
    void openWebPage(final String url) {

        if (url == null || url.length() == 0) {
            return;
        }

        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("web_url", url);
        startActivity(intent);
    }


    /**
     * Routes a QR result three ways. Empty, or text without "http", is shown through DebugUtil and
     * the decoder is reset. Text that contains "http" but does not start with it goes to
     * QrcodeResultActivity. A result starting with "http" (which includes "https") gets location
     * and device parameters appended. It then opens in the in-app web view if its host is a portal
     * host, otherwise in an external viewer.
     */
    final void handleScanResult(String result) {

        if (result == null || result.length() == 0) {
            DebugUtil.showResult(context, result);

            //通知sdk将结果初始化，使得下一次可以进行新的结果判断
            scanManage.decodeReset();
        } else {
            if (!result.contains("http")) {

                DebugUtil.showResult(context, result);
                //通知sdk将结果初始化，使得下一次可以进行新的结果判断
                scanManage.decodeReset();

            } else {
                // substring(0, 4) cannot fail here, because a string that contains "http" has at
                // least 4 characters.
                if (result.substring(0, 4).equals("http")) {
                    String mLongitude = Constants.longitude + "";
                    String mLatitude = Constants.latitude + "";
                    // The unmodified URL is kept, so only portal pages receive the appended
                    // parameters.
                    String link = result;

                    if (result.contains("?")) {
                        result = result + "&";
                    } else {
                        result = result + "?";
                    }

                    result = result + "lon=" + mLongitude + "&lat=" + mLatitude + "&model=" + Constants.model + "&imei=" + Constants.imei+"&osversion="+Constants.osVersion;

                    if (isPortalUrl(result)) {
                        Intent mIntent = new Intent(ScanCodeActivity.this, WebViewActivity.class);
                        mIntent.putExtra("web_url", result);
                        startActivity(mIntent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW)
                                .setData(Uri.parse(link));
                        startActivity(intent);
                    }

                } else {
                    Intent mIntent = new Intent(ScanCodeActivity.this, QrcodeResultActivity.class);
                    mIntent.putExtra("qr_content", result);
                    startActivity(mIntent);
                }
            }
        }
    }



    private static boolean isPortalUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) {
            return false;
        }
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("vendor-portal.example") || host.endsWith(".vendor-portal.example");
    }

    private void initScanManage() {
        previewView = this.findViewById(R.id.texture_camera_preview);

        scanManage = new PriberioScanManage();
        scanManage.init();
        // The listener is registered after init, so the manager's initDevice call inside init ran
        // before any listener was set.
        scanManage.registerScanListener(scanListener);

    }

    private void initScanLine() {

        // Built only once; later calls keep the existing animation.
        if(scanAnimation==null) {
            // Moves the line from the top of its parent down its full height. It lasts 1500 ms,
            // runs at a linear speed, and reverses back up without end.
            scanAnimation = new TranslateAnimation(
                    Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f,
                    Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, 1.0f);

            scanLineView.setVisibility(View.VISIBLE);

            scanAnimation.setDuration(1500);
            scanAnimation.setRepeatCount(Animation.INFINITE);
            scanAnimation.setRepeatMode(Animation.REVERSE);
            scanAnimation.setInterpolator(new LinearInterpolator());
        }
    }

    private void startScanLine() {
        scanLineView.setAnimation(scanAnimation);
        // startNow restarts the shared animation from its beginning on every resume.
        scanAnimation.startNow();
    }

    private void stopScanLine() {
        scanLineView.clearAnimation();
    }


    /**
     *绑定页面元素　并进行初始点击事件设置
     */
    private void bindViews(){
        cameraFlashLayout = this.findViewById(R.id.camera_flash_btn);
        flashToggle = this.findViewById(R.id.toggleButton1);
        queryButton = this.findViewById(R.id.tbtn_query);
        qrCodeButton = this.findViewById(R.id.tbtn_qr_code);
        checkCodeButton=this.findViewById(R.id.tbtn_check_code);
        helpButton=this.findViewById(R.id.rl_help_btn);
        helpPressLayout=this.findViewById(R.id.rl_help_press);
        backButton=this.findViewById(R.id.ib_back);
        scanLineView=this.findViewById(R.id.iv_scan_line);

        cameraFlashLayout.setOnClickListener(this);
        queryButton.setOnClickListener(this);
        qrCodeButton.setOnClickListener(this);
        checkCodeButton.setOnClickListener(this);
        // helpButton is given this listener, but onClick has no branch for its id, so the help
        // screen opens only from helpPressLayout.
        helpButton.setOnClickListener(this);
        helpPressLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);

        codeInfoView = this.findViewById(R.id.tv_code_info_show);
        captureView = this.findViewById(R.id.iv_capture);

    }

    @Override
    public void onClick(View clickView) {
        int vid = clickView.getId();
        if(vid==R.id.tbtn_query){//查询按钮
            selectQueryMode();
        }else if(vid==R.id.tbtn_check_code){//防伪
            selectCheckMode();
        }else if(vid==R.id.tbtn_qr_code){//二维码
            selectQrMode();
        }else if (vid == R.id.camera_flash_btn) {//闪光灯按钮
            // The selected state mirrors the real flash state set by setFlashlight, so each tap
            // flips the light on or off.
            if (flashToggle.isSelected()) {//着重表示开启状态
                setFlashlight(false);
            } else {
                setFlashlight(true);
            }
        }
        else if(vid==R.id.rl_help_press){
            openHelp();
        }else if(vid==R.id.ib_back){
            finish();
        }
    }

    private void openHelp() {
        Intent intent=new Intent(this,HelpActivity.class);
        startActivity(intent);
    }

    /**
     * The button reflects isOpenFlashlight after the switch, not the requested value, so if the
     * light fails to turn on the button shows it as off.
     */
    private void setFlashlight(boolean flashSymbol) {
        if (scanManage != null) {
            scanManage.switchFlashlight(flashSymbol);
            if (scanManage.isOpenFlashlight()) {
                cameraFlashLayout.setBackgroundResource(R.drawable.btn_scan_backgroud_press);
                flashToggle.setSelected(true);
            } else {
                cameraFlashLayout.setBackgroundResource(R.drawable.btn_scan_backgroud_normal);
                flashToggle.setSelected(false);
            }
        }
    }

    /**
     * The buttons are updated even when scanManage is null, but in that case scanMode keeps its
     * old value.
     */
    private void selectQrMode() {
        if(scanManage!=null){
            scanMode = 2;
            scanManage.setScanMode(scanMode);
        }
        queryButton.setChecked(false);
        qrCodeButton.setChecked(true);
        checkCodeButton.setChecked(false);
    }

    private void selectCheckMode() {
        if(scanManage!=null){
            scanMode = 1;
            scanManage.setScanMode(scanMode);
        }
        queryButton.setChecked(false);
        qrCodeButton.setChecked(false);
        checkCodeButton.setChecked(true);
    }

    private void selectQueryMode() {
        if(scanManage!=null){
            scanMode = 0;
            scanManage.setScanMode(scanMode);
        }
        queryButton.setChecked(true);
        qrCodeButton.setChecked(false);
        checkCodeButton.setChecked(false);
    }



    /**
     * Shows a message for each error code and then resets the decoder. SCAN_MODE_ERROR is the
     * exception: it opens the result string as a web page and returns before the reset. Unknown
     * codes show a generic message and still reset.
     */
    final void handleSdkError(final int code, final String mResultString) {
        switch (code) {
            case OnScanListener.FAIL:
                DebugUtil.showMessage(context, "失败");
                break;
            case OnScanListener.SCAN_RESULT_CODECOPY:
                DebugUtil.showMessage(context, "复制码");
                break;
            case OnScanListener.SCAN_MODE_ERROR:


                if (mResultString != null) {
                    openWebPage(mResultString);
                }
                return;
            case OnScanListener.NO_NETWORK_EXCEPTION:
                DebugUtil.showMessage(context, "授权码key信息错误");
                break;
            case OnScanListener.PRIBERIO_KEY_ERROR:
                DebugUtil.showMessage(context, "授权码key信息错误");
                break;
            case OnScanListener.LOCATION_ERROR:
                DebugUtil.showMessage(context, "定位信息错误");
                break;
            case OnScanListener.SCAN_MODE_EXCEPTION:
                DebugUtil.showMessage(context, "扫码模式发生异常");
                break;
            case OnScanListener.SCAN_RESULT_EXCEPTION:
                DebugUtil.showMessage(context, "扫码结果发生异常");
                break;
            default:
                DebugUtil.showMessage(context, "handleSDKData code error");
                break;
        }
        if(scanManage!=null) {
            scanManage.decodeReset();
        }
    }
}
