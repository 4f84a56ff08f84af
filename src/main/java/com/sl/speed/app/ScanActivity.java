/*
 * Runs a camera scanning screen that decodes either the code type of mode 0 or QR codes and
 * barcodes in mode 2, and reacts to every decode through one listener. onCreate builds the views
 * and initialises the scan manager, after a phone-state permission prompt on Android M and later.
 * onResume resets the decoder and starts the preview once camera permission is held, and
 * onWindowFocusChanged passes the preview size and scan-frame rectangle to the manager. A
 * successful mode-0 decode has its query parameters posted with the token and device address to
 * scan/add, and the JsonData of a zero-Code reply goes to WebActivity. QR results open as a web
 * link or go to CodeResultActivity.
 */
package com.sl.speed.app;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.sl.speed.app.http.HttpBuilder;
import com.sl.speed.app.http.JSONUtil;
import com.priberio.decode.camera.view.AutoFitTextureView;
import com.priberio.decode.decode.info.ScreenInfo;
import com.priberio.decode.scan.PriberioScanManage;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.result.ScanResult;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 摄像头输出
 */
public class ScanActivity extends AppCompatActivity {
    /**
     * Both request codes exist so onRequestPermissionsResult can tell the camera prompt from the
     * phone-state prompt.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 2;
    private final String TAG = ScanActivity.class.getSimpleName();
    private static final int REQUEST_PHONE_STATE_PERMISSION = 1;
    private Toast mToast;
    private Boolean mFlashLight = false;
    private PriberioScanManage mPriberioScanManage;
    private TextView mTxtTitle;
    /**
     * Set to 0 by onSourceClick and 2 by onCodeClick; onError only turns QCCODE_LOADED into a
     * progress spinner while this is 0.
     */
    private int mScanMode = 0;
    private AutoFitTextureView mTextureView;
    private ImageView mImgScanLine;
    private ProgressBar mProgressBar;
    private boolean mIsScaning;
    /**
     * Registered with the manager in statScan and unregistered in onDestroy.
     */
    private OnScanListener mOnScanListener = new OnScanListener() {

        @Override
        public void onScanPriberio(ScanResult result) {
            hideProgress();
            // Only a QCCODE_SUCCESS result is submitted; any other state resets the decoder so the
            // next frame is tried, and shows the result text as the reason.
            if (result.state == OnScanListener.QCCODE_SUCCESS) {
                handleResult(result.result);
                Log.i(TAG, "扫量子云码结果" + result.result);
            } else {
                Log.i(TAG, "扫量子云码结果" + result.result);
                mPriberioScanManage.decodeReset();
                hideProgress();
                showToast(result.result);
            }
        }

        @Override
        public void onScanQr(ScanResult result) {
            // Text that looks like a web address opens through ACTION_VIEW, as http when it names
            // no scheme. Anything else is passed as the "result" extra to CodeResultActivity.
            if (isHttpUrl(result.result)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(result.result.startsWith("http") ? result.result : "http://" + result.result);
                intent.setData(content_url);
                startActivity(intent);
            } else {
                Log.i(TAG, "扫量子云码结果" + result.result);
                Intent intent = new Intent(ScanActivity.this, CodeResultActivity.class);
                intent.putExtra("result", result.result);
                startActivity(intent);
            }
        }

        private void gotoQrResult(ScanResult result) {
            if (isHttpUrl(result.result)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(result.result.startsWith("http") ? result.result : "http://" + result.result);
                intent.setData(content_url);
                startActivity(intent);
            } else {
                Log.i(TAG, "扫量子云码结果" + result.result);
                Intent intent = new Intent(ScanActivity.this, CodeResultActivity.class);
                intent.putExtra("result", result.result);
                startActivity(intent);
            }
        }

        @Override
        public void onError(final ScanResult result) {
            // The decoder is reset first in every case so scanning goes on; QCCODE_LOADED in mode
            // 0 means decoding is under way, so it shows the spinner instead of an error.
            mPriberioScanManage.decodeReset();
            if (result.state == OnScanListener.QCCODE_LOADED && mScanMode == 0) {
                showProgress();
            } else {
                //输出错误日志
                Log.e(TAG, "扫码失败状态" + result.state);
                showToast(result.result);
                hideProgress();
            }

        }
    };
    private BDLocation mBdLocation;
    private boolean isHandler = false;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        hideStatusNavigationBar();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_camera);
        // Raises the title group in its parent's drawing order so it is drawn above its siblings,
        // such as the camera preview.
        findViewById(R.id.vgTitle).bringToFront();
        // The "state" extra is used as the token in the scan/add request; a start from the
        // launcher carries none, and the form takes no null value.
        mToken = getIntent().getStringExtra("state");
        if (mToken == null) {
            mToken = "";
        }
        imageView = findViewById(R.id.iv_capture);
        mTxtTitle = findViewById(R.id.txtTitle);
        mImgScanLine = findViewById(R.id.iv_scan_line);
        mProgressBar = findViewById(R.id.progressBar2);
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Views are not laid out yet here, so the capture frame bounds read as zero;
        // onWindowFocusChanged calls this again once real bounds exist.
        refreshLine();
        // The manager must exist before onResume, which calls decodeReset on it.
        initPriberioScan();
        runCountDownTimer();
    }

    /**
     * One Toast is reused so quick messages replace each other instead of queueing; cancelToast
     * hides it in onPause and onDestroy.
     */
    private void showToast(final String msg) {
        if (mToast == null) {
            mToast = Toast.makeText(ScanActivity.this, msg, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(msg);
        }
        mToast.show();
    }

    /**
     * Shared by runCountDownTimer, which cancels the running one before replacing it, and by
     * onDestroy.
     */
    CountDownTimer mTimer;
    private int mSecond;
    private ImageView imageView;
    private String mToken;

    private void handleResult(String result) {
        // isHandler makes sure only one decoded code is submitted at a time; later decodes just
        // reset the decoder. It is cleared on network failure, on an HTTP error, on a nonzero Code
        // and in onResume.
        if (isHandler) {
            mPriberioScanManage.decodeReset();
        } else {
            isHandler = true;
            //扫码结果
            mBdLocation = ((HBApplication) getApplication()).getBdLocation();
            String address = mBdLocation.getAddrStr();
            if (address == null) {
                address = "地理位置抓取失败";
            }
            // Each id is cut out of the decoded text; a parameter that is absent or holds
            // characters other than letters and digits is sent as an empty string.
            HttpBuilder.getInstance("scan/add")
                    .register("token", mToken)
                    .register("vid", GetQueryStringWithUrl(result, "vid"))
                    .register("cid", GetQueryStringWithUrl(result, "cid"))
                    .register("tid", GetQueryStringWithUrl(result, "tid"))
                    .register("pid", GetQueryStringWithUrl(result, "pid"))
                    .register("addressDetail", address)
                    .post(new Callback() {
                        // OkHttp runs these callbacks on a background thread, so every view change
                        // and isHandler write is posted with runOnUiThread.
                        @Override
                        public void onFailure(Call call, IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mPriberioScanManage.decodeReset();
                                    isHandler = false;
                                    showToast("网络错误，请重新扫描");
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The body can be read only once, so it is kept as a string for both
                            // logging and parsing.
                            String result = response.body().string();
                            Log.i(TAG, result);
                            if (response.isSuccessful()) {
                                final JSONObject jsonResult = JSONUtil.getStringToJson(result);
                                // A missing Code defaults to 1, so a reply without one is handled
                                // as a failure.
                                int code = JSONUtil.getInt(jsonResult, "Code", 1);
                                if (code == 0) {
                                    // isHandler stays true on success, so decodes that arrive
                                    // while WebActivity opens are dropped until onResume clears it
                                    // on return.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            JSONObject object = JSONUtil.getJSONObject(jsonResult, "JsonData");
                                            Intent intent = new Intent(ScanActivity.this, WebActivity.class);
                                            intent.putExtra("object", object.toString());
                                            startActivity(intent);
                                            hideProgress();
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            isHandler = false;
                                            mPriberioScanManage.decodeReset();
                                            hideProgress();
                                            showToast(JSONUtil.getString(jsonResult, "Msg"));
                                        }
                                    });
                                }
                            } else {
                                // On a non-2xx status the scanner is re-armed silently, with no
                                // message.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        isHandler = false;
                                        mPriberioScanManage.decodeReset();
                                        hideProgress();
                                    }
                                });
                            }
                        }
                    });
        }
    }

    private void hideStatusNavigationBar() {
        getWindow().getDecorView();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initPriberioScan() {

        // statScan gives this view to the manager as the preview surface.
        mTextureView = findViewById(R.id.act_preview);
        //创建量子云码扫码核心类
        mPriberioScanManage = new PriberioScanManage();
        //Android 6.0及以上运行时权限存储手机状态
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // init is deferred to onRequestPermissionsResult when the prompt is shown.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                        REQUEST_PHONE_STATE_PERMISSION);
            } else {
                //初始化扫码参数
                mPriberioScanManage.init();
            }
        } else {
            //初始化扫码参数
            mPriberioScanManage.init();
        }

    }

    /**
     * Android6.0及以上权限申请结果回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PHONE_STATE_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "权限申请成功");
            } else {
                Log.e(TAG, "权限申请失败");
            }
            // The manager is initialised whether phone-state access was granted or denied.
            mPriberioScanManage.init();
        }
        //Android 6.0相机权限申请结果
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // Without the camera grant the preview never starts.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                statScan();
            } else {
                Log.e(TAG, "权限申请失败");
            }
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onResume() {
        // This also runs when returning from WebActivity or CodeResultActivity; resetting the
        // decoder and clearing isHandler lets a new code be submitted.
        super.onResume();
        //重置扫码
        mPriberioScanManage.decodeReset();
        isHandler = false;
        prepareScan();

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void prepareScan() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        REQUEST_CAMERA_PERMISSION);
            } else {
                statScan();
            }
        } else {
            statScan();
        }
    }

    private void statScan() {
        hideProgress();
        // Starting always switches the flashlight off, so the bottom bar is set back to the colour
        // used for the off state.
        findViewById(R.id.lg_bottom).setBackgroundResource(R.color.black);
        //关闭闪光灯
        mFlashLight = false;
        mPriberioScanManage.switchFlashlight(mFlashLight);
        HBApplication application = (HBApplication) getApplication();
        BDLocation bdLocation = application.mBdLocation;
        // A location object carrying only a placeholder address stands in when the application has
        // none yet, so setLocationDetails always receives an object.
        if (bdLocation == null) {
            bdLocation = new BDLocation();
            bdLocation.setAddrStr("没有提供位置定位");
        }
        //开启扫码
        mPriberioScanManage.statScan(this, mTextureView);
        //设置扫码模式
        mPriberioScanManage.setScanMode(mScanMode);
        //注册扫码结果回调
        mPriberioScanManage.registerScanListener(mOnScanListener);

        mBdLocation = bdLocation;
        String address = mBdLocation.getAddrStr();
        // Coordinates and address are passed to the manager on every start, so they follow the
        // location held at each resume.
        mPriberioScanManage.setLocationDetails(mBdLocation.getLongitude(), mBdLocation.getLatitude(), address);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //停止扫码
        if (mPriberioScanManage != null) {
            // Stopping the scan here releases the preview while the screen is hidden; statScan
            // restarts it from onResume.
            mPriberioScanManage.stopScan();
        }
        cancelToast();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //反注册扫描结果回调
        mPriberioScanManage.unRegisterScanListerer(mOnScanListener);
        cancelToast();
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * 闪光灯的开关
     */
    public void onChangeLight(View view) {
        // The bottom bar turns light gray while the flashlight is on and black while it is off,
        // matching statScan.
        mFlashLight = !mFlashLight;
        if (mFlashLight) {
            findViewById(R.id.lg_bottom).setBackgroundResource(R.color.lightGray);
        } else {
            findViewById(R.id.lg_bottom).setBackgroundResource(R.color.black);
        }
        mPriberioScanManage.switchFlashlight(mFlashLight);
    }

    /**
     * 选择量子云码
     */
    public void onSourceClick(View view) {
        // Returns to mode 0, shows that mode's guide image for three seconds and resets the
        // decoder so work from the other mode is dropped.
        mTxtTitle.setText("溯源");
        ((ImageView) findViewById(R.id.img_query_btn)).setImageResource(R.drawable.query_button_press);
        ((ImageView) findViewById(R.id.img_qrcode_btn)).setImageResource(R.drawable.qrcode_barcode_btn_normal);
        ((ImageView) findViewById(R.id.img_background)).setImageResource(R.drawable.iamge_suncode);
        runCountDownTimer();
        mScanMode = 0;
        mPriberioScanManage.setScanMode(mScanMode);
        mPriberioScanManage.decodeReset();
    }

    /**
     * 选择二维码条形码
     */
    public void onCodeClick(View view) {

        ((ImageView) findViewById(R.id.img_query_btn)).setImageResource(R.drawable.query_button_normal);
        ((ImageView) findViewById(R.id.img_qrcode_btn)).setImageResource(R.drawable.qrcode_barcode_btn_press);
        ((ImageView) findViewById(R.id.img_background)).setImageResource(R.drawable.image_qrcode);

        runCountDownTimer();
        mTxtTitle.setText("二维码/条形码");
        // Unlike onSourceClick, switching here does not reset the decoder.
        mScanMode = 2;
        mPriberioScanManage.setScanMode(mScanMode);

    }

    /**
     * 正则表达式来检测字符串
     */
    private String GetQueryStringWithUrl(String url, String flag) {
        // Appending "&" lets the last parameter match, as the pattern needs a trailing "&".
        // Example with flag "cid": "x?vid=ab1&cid=9" becomes "x?vid=ab1&cid=9&", matches "&cid=9&"
        // and yields "9". The leading "?" or "&" keeps flag "id" from matching inside "vid=".
        url += "&";
        String ret = "";
        String pattern = "(\\?|&){1}#{0,1}" + flag + "=[a-zA-Z0-9]*(&{1})";
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(url);
        if (m.find()) {
            System.out.println(m.group(0));
            // Takes the text after "=" and strips the trailing "&": "&cid=9&" splits into "&cid"
            // and "9&", giving "9".
            ret = m.group(0).split("=")[1].replace("&", "");
        }
        return ret;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        //修改扫描框位置大小信息
        Rect mCrop = getCrop(imageView);
        Point point = getTextureViewSize(mTextureView);
        ScreenInfo screenInfo = new ScreenInfo();
        screenInfo.setPreviewSize(point);
        screenInfo.setScanningFrameInfo(mCrop);
        // The null check covers a focus change before initPriberioScan has run.
        if (mPriberioScanManage != null) mPriberioScanManage.setScreenInfo(screenInfo);
        refreshLine();
    }

    /**
     * 获取预览尺寸
     */
    private Point getTextureViewSize(TextureView view) {
        int width = view.getWidth();
        int height = view.getHeight();
        return new Point(width, height);
    }

    /**
     * 获取扫描框截图区域
     */
    private Rect getCrop(ImageView view) {
        // Window coordinates are used so the frame shares the preview's origin. Example: a frame
        // at (100, 300) sized 500x500 gives Rect(100, 300, 600, 800).
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int mCropLeft = location[0];
        int mCropTop = location[1];
        int mCropWidth = view.getWidth();
        int mCropHeight = view.getHeight();

        return new Rect(mCropLeft, mCropTop, mCropLeft + mCropWidth, mCropTop + mCropHeight);
    }

    /**
     * 判断是否是http网址
     */
    public static boolean isHttpUrl(String urls) {
        if (urls == null || urls == "") {
            return false;
        } else {
            if (urls.startsWith("http")) {
                return true;
            } else if (urls.contains("www.") || urls.contains(".com") || urls.contains(".cn")) {
                return true;
            }
            return false;
        }
    }

    //上下平移动画 线重复移动
    private void refreshLine() {
        int[] loc = new int[2];
        //获取在窗口内的坐标
        imageView.getLocationInWindow(loc);
        int left = imageView.getLeft();
        int right = imageView.getRight();
        int top = imageView.getTop();
        int bottom = imageView.getBottom();
        // The values are pixel offsets added to the scan line's own position, so the line sweeps
        // down by the capture frame's top-to-bottom span every three seconds, forever.
        TranslateAnimation translateAnimation = new TranslateAnimation(left, left, top, bottom);
        translateAnimation.setDuration(3000);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        mImgScanLine.clearAnimation();
        mImgScanLine.setAnimation(translateAnimation);
        translateAnimation.startNow();


    }

    /**
     * 显示加载滚动条
     */
    private void showProgress() {
        // The spinner and the scan line are shown one at a time; hideProgress swaps them back.
        mImgScanLine.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * 取消加载滚动条
     */
    private void hideProgress() {
        mProgressBar.setVisibility(View.GONE);
        mImgScanLine.setVisibility(View.VISIBLE);
    }

    /**
     * 取消toast弹框
     */
    private void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    /**
     * Cancelling first makes a mode switch within three seconds restart the full three-second
     * display instead of letting an earlier timer hide the image early.
     */
    private void runCountDownTimer() {
        mSecond = 3;
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new CountDownTimer(3 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                findViewById(R.id.img_background).setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                findViewById(R.id.img_background).setVisibility(View.GONE);
            }
        };
        mTimer.start();
    }
}
