/*
 * Runs one licence check on a pool thread. The raw reply from HttpDataHleper.sdkCheck is parsed
 * with org.json for its "code" field. For code "0", the reply is cached in preferences and the
 * tuning values are reloaded from that cache. The callback receives the code, or onError when the
 * reply is empty or has no usable code.
 */
package com.priberio.decode.network;

import com.priberio.decode.configuration.Constants;
import com.priberio.decode.utils.PrefsUtil;
import com.priberio.decode.utils.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

final class SdkCheckTask implements Runnable {

    final String packageName;
    final String priberioKey;
    final HttpTasks.ResultCallback callback;

    SdkCheckTask(String packageName, String priberioKey, HttpTasks.ResultCallback callback) {
        this.packageName = packageName;
        this.priberioKey = priberioKey;
        this.callback = callback;
    }

    @Override
    public void run() {
        //sdk 验证
        String strResult = HttpDataHleper.sdkCheck(packageName, priberioKey);
        // A null or empty reply covers both a non-200 status and a network error. It is reported
        // as onError(null).
        if (strResult == null || strResult.length() == 0) {
            callback.onError(null);
            return;
        }
        String responseCode = null;
        try {
            // A missing or JSON-null "code" leaves responseCode null, which is handled below as an
            // error. Malformed JSON goes to onError with the parse exception.
            JSONObject rs = new JSONObject(strResult);
            if(!rs.isNull("code")){
                responseCode = rs.getString("code");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onError(e);
            return;
        }

        if (responseCode == null || responseCode.length() <= 0) {
            callback.onError(null);
        } else {
            // The reply must be stored before loadSdkResult is called, because that method reads
            // the same preference key. The key includes brand and model, so the cached result
            // applies only to this device model.
            if ("0".equals(responseCode)) {
                Logger.log(HttpTasks.logTag,"getReturnString:" + strResult);
                //进行本地的结果保存，用于保存sdk的一些信息参数
                PrefsUtil.putString(Constants.mContext,Constants.brand + "_" +Constants.model + "sdk_check_result", strResult);
                //加载下载下的参数
                SdkResultManager.getInstance().loadSdkResult();
            }
            // a refusal (non-zero code) is an answer too: LicenseCallback records it, no retry
            callback.onSuccess(responseCode);
        }
    }
}
