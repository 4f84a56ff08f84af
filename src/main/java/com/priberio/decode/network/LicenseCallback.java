/*
 * Turns the outcome of a licence check into shared state. A pass sets SDKManager.forceCheck and
 * stores the check time in preferences. A refusal clears both. An error clears both and then
 * starts another check.
 */
package com.priberio.decode.network;

import com.priberio.decode.authorization.SDKManager;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.utils.PrefsUtil;
import com.priberio.decode.utils.log.Logger;

final class LicenseCallback implements HttpTasks.ResultCallback {

    @Override
    public void onSuccess(String result) {
        // Only the exact code "0" counts as a pass. A null or any other code is recorded as a
        // failure with check time 0.
        if (result != null && result.equals("0")) {
            Logger.log(LicenseChecker.logTag,"授权码 验证通过");

            SDKManager.forceCheck = true;
            PrefsUtil.saveCheckTime(Constants.mContext,
                    System.currentTimeMillis());
        } else {
            SDKManager.forceCheck = false;
            PrefsUtil.saveCheckTime(Constants.mContext,0L);
            Logger.log(LicenseChecker.logTag,"授权码 验证失败");
        }
    }

    @Override
    public void onError(Exception e) {

        SDKManager.forceCheck = false;
        PrefsUtil.saveCheckTime(Constants.mContext,0L);
        // checkLicense submits a fresh check, so each error queues another attempt with no delay
        // or limit.
        LicenseChecker.checkLicense(Constants.mContext);
        Logger.log("","sdk 验证失败");
    }
}
