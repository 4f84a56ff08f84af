/*
 * Starts the SDK licence check. The API key is first read from the app manifest's meta-data into
 * Constants.suntehckey. Without a key the check fails locally. With one, the trimmed package name
 * and key go to HttpTasks.submitSdkCheck, and LicenseCallback handles the answer asynchronously.
 */
package com.priberio.decode.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.priberio.decode.authorization.SDKManager;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.utils.log.Logger;

public class LicenseChecker {

    static final String logTag = LicenseChecker.class.getSimpleName();

    public static void checkLicense(Context context) {
        if (context == null) {
            Logger.log(logTag, "context 异常");
            return;
        }

        String packageName = context.getPackageName();

        // This must run before the key check below, because the key is read from Constants after
        // loadApiKey fills it.
        loadApiKey(context);

        // A missing or empty key sets forceCheck to false and sends no request.
        if (Constants.suntehckey == null || Constants.suntehckey.length() == 0) {
            Logger.log("", "授权码没有配置.");
            SDKManager.forceCheck = false;
            return;
        }

        // Both values are trimmed, so stray whitespace in the manifest value does not change the
        // request.
        HttpTasks.submitSdkCheck(packageName.trim(), Constants.suntehckey.trim(),
                new LicenseCallback());
    }

    public static void loadApiKey(Context context){

        PackageManager packageManager;
        String packageName;
        packageManager = context.getPackageManager();
        packageName = context.getPackageName();

        // If the package info, its meta-data or the key entry is missing, Constants.suntehckey
        // keeps any value it already had.
        int flags = PackageManager.GET_META_DATA;
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager
                    .getApplicationInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Bundle metaData = null;
        if (null != applicationInfo) {
            metaData = applicationInfo.metaData;
        }
        if (null != metaData) {
            String apiKey = metaData.getString("com.priberio.lbsapi.API_KEY");
            if (null != apiKey) {
                Constants.suntehckey = apiKey;
            }
        }
    }
}
