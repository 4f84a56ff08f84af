/*
 * Holds shared mutable static state for the SDK: camera size and tuning numbers, storage paths,
 * decoder and scan-mode selectors, user and device details, UI display flags and ignored id
 * values. Most fields are plain public statics that other classes read and overwrite directly.
 * Several fields are derived from other fields once, when the class loads, so later changes to
 * their sources do not reach them. ScanManager writes many of these fields through its setters,
 * and the camera callbacks write iso_value.
 */
package com.priberio.decode.configuration;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Constants {
    /**
     * Passed to SDKManager.sdkcheck by ScanManager.startScan. It is null unless some caller
     * assigns it.
     */
    public static Context mContext;
    public static final String scan_result_url = "web/index.html";
    //Camera Params
    public static int screen_width = 0;
    public static int screen_height = 0;
    public static int previewdesWidth = 720;
    public static int previewdesHeight = 720;
    public static int previewdesZbarWidth = 720;
    public static int previewdesZbarHeight = 720;
    public static int picturedesWidth = 960;
    public static int picturedesHeight = 960;
    public static int cameraPreviewWidth = 1920;
    public static int cameraPreviewHeight = 1280;

    /**
     * These are separate copies of the same size and quality numbers for each camera API.
     * MAX_SIZE, MIN_SIZE and PIC_QUALITY start equal to both sets.
     */
    public static int CAMERA1_MAXSIZE = 126;
    public static int CAMERA1_MINSIZE = 125;
    public static int CAMERA1_PIC_QUALITY = 200;

    public static int CAMERA2_MAXSIZE = 126;
    public static int CAMERA2_MINSIZE = 125;
    public static int CAMERA2_PIC_QUALITY = 200;
    public static int MAX_SIZE = 126;
    public static int MIN_SIZE = 125;
    public static int PIC_QUALITY = 200;
    /**
     * Fixed 200 ms next-frame intervals per decoder. PREVIEW_GET_NEXTFRAME_MS is a mutable field
     * starting at the same 200.
     */
    public final static long SBAR_PREVIEW_GET_NEXTFRAME_MS = 200;
    public final static long ZBAR_PREVIEW_GET_NEXTFRAME_MS = 200;

    public static long SBAR_AUTOFOCUS_INTERVAL_MS = 2000;
    public static long ZBAR_AUTOFOCUS_INTERVAL_MS = 3000;
    /**
     * The value is copied from the SBAR interval at class load, giving 2000 ms. Later changes to
     * SBAR_AUTOFOCUS_INTERVAL_MS do not carry over to this primitive copy.
     */
    public static long AUTOFOCUS_INTERVAL_MS = SBAR_AUTOFOCUS_INTERVAL_MS;
    public static long PREVIEW_GET_NEXTFRAME_MS = 200;
    public static int SBAR_CAMERA_ZOOM = 170;
    public static int ZBAR_CAMERA_ZOOM = 200;

    /**
     * Copied at class load in the same way, so the zoom starts at 170 and does not follow later
     * changes to SBAR_CAMERA_ZOOM.
     */
    public static int CURRENT_CAMERA_ZOOM = SBAR_CAMERA_ZOOM;

    public static boolean CAMERA_AUFO_IS_SUCCESS = true;

    public final static int CAMERA_AUTO_FOCUS_STATUS = 0;
    public final static int CAMERA_PREVIEW_STATUS = 1;

    public final static int CAMERA_PREVIEW_PIXELS = 1900;

    /**
     * Evaluated once at class load. DECODEPATH ends with a separator so that file names can be
     * appended directly.
     */
    public final static String SDPATH = Environment.getExternalStorageDirectory().getPath();
    public final static String DECODEPATH = SDPATH + File.separator + "PribeRio" + File.separator;
    /**
     * Concatenating the File uses its path string, giving the same root as SDPATH. ICON_PATH,
     * IMAGE_PATH and LOG_PATH each end with "/".
     */
    public final static String SUNTEACH_SDK_PATH = Environment.getExternalStorageDirectory() + "/priberio/sdk";
    public final static String ICON_PATH = SUNTEACH_SDK_PATH + "/icons/";
    public final static String IMAGE_PATH = SUNTEACH_SDK_PATH + "/images/";
    public final static String LOG_PATH = SUNTEACH_SDK_PATH + "/log/";

    //decode
    public static final int DECODE_TYPE_SBAR = 0;
    public static final int DECODE_TYPE_ZBAR = 1;

    public static final int SCAN_CODE_SEARECH_MODE = 0;//搜索
    public static final int SCAN_CODE_DISCERN_MODE = 1;//识别

    /**
     * DECODE_PREVIEW and DECODE_ROUND share the value 0, so a stored 0 alone cannot tell them
     * apart.
     */
    public static final int DECODE_PREVIEW = 0;
    public static final int DECODE_PICTURE = 1;
    public static final int DECODE_ROUND = 0;

    public static int DECODE_TYPE = DECODE_TYPE_SBAR;

    public static int SCANCODE_TYPE = SCAN_CODE_SEARECH_MODE;
    //使用用户信息
    public static double longitude = -1;
    public static double latitude = -1;
    public static String address = "";
    public static String brand = "";
    public static String model = "";
    public static String imei = "";
    public static String ostype = "0";
    public static String buildVersion = "";
    public static String suntehckey = "";
    public static boolean scanUiFinished = false;
    public static String osVersion = "";
    public static String userName = "-1";
    public static String sunkey = "";
    public static String packagename = "";

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day. The int product fits without overflow
     * before it widens to long.
     */
    public static long DELAY_MACHINE_TIME = 24 * 60 * 60 * 1000;
    /**
     * Built once at class load from brand and model. Setting brand or model later does not change
     * either key.
     */
    public static String CHECK_MACHINE_KEY = Constants.brand + "__" + Constants.model + "_priberio_checkmachine_key";
    public static String CHECK_MACHINE_TIME_KEY = Constants.brand + "__" + Constants.model + "_priberio_checkmachine_time_key";
    public static List<Integer> zooms = new ArrayList<>();

    /**
     * Stays -1 until a zoom level is stored.
     */
    public static int camera_zoom_level = -1;
    public static final int TEN_DESIRED_ZOOM = 55;

    public static boolean isThirdLogin = false;

    //是否显示二维码结果的框
    public static boolean IS_SHOW_LOCAL_RESULT_VIEW = true;
    //是否直接在二维码框下面显示码值
    public static boolean IS_SHOW_CODE_VALUE_VIEW = false;
    public static boolean IS_SAVE_DECODE_IMAGE = false;
    public static boolean IS_SAVE_ORIGINAL_IMAGE = false;
    //二维码显示对话框
    public static boolean PRIBERIO_SCAN_RESULT_VIEW_SHOW = false;
    public static boolean PRIBERIO_CHECK_NOTIFICATIONS_VIEW_SHOW = false;
    /**
     * Set through ScanManager.setScanReslutClass, and null until then.
     */
    public static Class scan_reslut_class = null;
    public static String IGNORE_VID = "1";
    public static String IGNORE_CID = "73";

    public static String ZLTY_IGNORE_VID = "3";
    public static String ZLTY_IGNORE_CID = "107";

    public static String LZYM_IGORE_VID = "2";
    public static String LZYM_IGORE_CID = "3";
    public static String LZYM_IGORE_VID_1 = "1";
    public static String LZYM_IGORE_CID_1 = "57";

    /**
     * Each array captures the string held at class load, so reassigning IGNORE_VID or IGNORE_CID
     * afterwards does not change the arrays.
     */
    public static String[] IGNORE_VIDS = {IGNORE_VID};
    public static String[] IGNORE_CIDS = {IGNORE_CID};

    /**
     * Kept separately from ScanManager's private isScan flag, and ScanManager.stopScan clears
     * both.
     */
    public static boolean isScan = false;

    /**
     * Also one day in milliseconds, 86,400,000.
     */
    public static final long BOOL_AVAILABLE_TIME = 24 * 60 * 60 * 1000;

    /**
     * Written by CaptureResultCallback with the latest reported sensor sensitivity. It is 0 until
     * a capture reports one.
     */
    public static int iso_value = 0;
}
