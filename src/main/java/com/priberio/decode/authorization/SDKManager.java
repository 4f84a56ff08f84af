/*
 * Initializes the SDK from an Application context. It copies device and package details into
 * static fields of Constants, then chooses between reusing a stored license result and running the
 * license check again. That choice in sdkcheck depends on a last-check timestamp kept by PrefsUtil
 * and on the static forceCheck flag. loadPhoneImei caches the device ID the same way, with a
 * one-day lifetime. initialize must run first, because loadPhoneImei does nothing while
 * Constants.mContext is null.
 */
package com.priberio.decode.authorization;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.priberio.decode.configuration.Constants;
import com.priberio.decode.network.LicenseChecker;
import com.priberio.decode.network.SdkResultManager;
import com.priberio.decode.utils.PrefsUtil;

public class SDKManager {
    private static final String TAG = SDKManager.class.getSimpleName();
    public static boolean forceCheck = false;

    /**
     * Initialization
     *
     * @param mContext : Context
     */
    public static void initialize(Context mContext) {

        if (mContext == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        // check context ?
        if (!(mContext instanceof Application)) {
            // Only an Application context is accepted, because it is kept in a static field that
            // lives as long as the process.
            throw new RuntimeException("context must be an Application Context");
        }

        // A failure here, such as the package lookup throwing, is only logged. Fields assigned
        // before the failing line keep their values, and sdkcheck still runs.
        try {
            // set context
            Constants.mContext = mContext;
            // device and package information
            Constants.brand = Build.BRAND;
            Constants.model = Build.MODEL;
            Constants.osVersion = android.os.Build.VERSION.RELEASE;
            Constants.packagename = mContext.getPackageName();
            Constants.buildVersion = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }

        sdkcheck(mContext);
    }

    public static void loadPhoneImei() {
        try {
            if (Constants.mContext != null) {
                long lastImeiTime = PrefsUtil.getLong(Constants.mContext, PrefsUtil.TIME_KEY);
                // 1000*60*60*24 is 86,400,000 ms, one day. Within that window the stored ID is
                // reused and TelephonyManager is not queried.
                if (System.currentTimeMillis() - lastImeiTime < 1000 * 60 * 60 * 24) {
                    Constants.imei = PrefsUtil.getString(Constants.mContext, PrefsUtil.IMEI_KEY);
                } else {
                    // Reading the device ID needs the phone-state permission. A SecurityException
                    // is caught below and only printed, so Constants.imei and both stored values
                    // stay unchanged.
                    TelephonyManager TelephonyMgr = (TelephonyManager) Constants.mContext
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    Constants.imei = TelephonyMgr.getDeviceId();
                    PrefsUtil.putString(Constants.mContext, PrefsUtil.IMEI_KEY, Constants.imei);
                    PrefsUtil.putLong(Constants.mContext, PrefsUtil.TIME_KEY, System.currentTimeMillis());
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty name is stored as "-1", so Constants.userName is never empty after this
     * call.
     */
    public static void setUserName(String userName) {
        if (userName == null || userName.equals(""))
            Constants.userName = "-1";
        else
            Constants.userName = userName;
    }

    /**
     * Static synchronized, so concurrent callers run one at a time on the class lock.
     */
    public synchronized static void sdkcheck(Context context) {
        // checking verification and license
        long lastCheckTime = PrefsUtil.getLastCheckTime(context);

        // The stored API key and SDK result are loaded when the last check is under a day old or
        // forceCheck is true. This branch leaves forceCheck as it is.
        if (System.currentTimeMillis() - lastCheckTime < 1000 * 60 * 60 * 24 || forceCheck) {

            LicenseChecker.loadApiKey(context);
            SdkResultManager.getInstance().loadSdkResult();

        } else {
            // last check is more than a day old
            forceCheck = false;
            LicenseChecker.checkLicense(context);
        }
    }
}
