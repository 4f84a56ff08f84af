/*
 * Applies the cached licence-check reply to runtime settings. The raw JSON saved by SdkCheckTask
 * is read from preferences and parsed with fastjson into SdkCheckResult. Its fields are then
 * copied into the static size and quality limits, the camera API choice and SDKManager.forceCheck.
 */
package com.priberio.decode.network;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.priberio.decode.authorization.SDKManager;
import com.priberio.decode.camera.configuration.CameraConfiguration;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.network.pojo.SdkCheckResult;
import com.priberio.decode.utils.PrefsUtil;
import com.priberio.decode.utils.log.Logger;

public class SdkResultManager {

    private static final String logTag = SdkResultManager.class.getSimpleName();

    private SdkResultManager() {

    }

    public static SdkResultManager getInstance() {
        // The holder class is initialised only on first access, and JVM class initialisation
        // creates exactly one instance without extra locking.
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static SdkResultManager INSTANCE = new SdkResultManager();
    }

    /**
     * 加载授权码获取的相关参数
     */
    public void loadSdkResult(){

        // Without an application context the preferences cannot be read, so nothing is changed.
        if(Constants.mContext == null){
            return;
        }

        // The key must match the one SdkCheckTask writes: brand, "_", model, then
        // "sdk_check_result".
        String sdkResult = PrefsUtil.getString(Constants.mContext,Constants.brand + "_" + Constants.model + "sdk_check_result");
        Logger.log(logTag,"sdkResult:" + sdkResult);
        if(sdkResult != null && sdkResult.length() > 0){
            try {
                SdkCheckResult sdkCheckResult = JSON.parseObject(sdkResult,SdkCheckResult.class);
                // Once the reply is parsed, cameraType 2 selects camera2 and any other value
                // selects camera1. forceCheck becomes true only for code 0, even when the size
                // values below are skipped.
                if(sdkCheckResult != null){

                    // A maxDistance of -1 or lower means the size and quality values are left
                    // unchanged.
                    if(sdkCheckResult.maxDistance > -1){
                        //此项为目标区域的配置 最近距离
                         Constants.MAX_SIZE = sdkCheckResult.minDistance;
                        //此项为目标区域的配置 最远距离
                         Constants.MIN_SIZE = sdkCheckResult.maxDistance;
                        //条码解析质量参数
                         Constants.PIC_QUALITY = sdkCheckResult.picQuality;

                    }
                    //重点配置设置camera1和camera2模式
                     CameraConfiguration.isUseCamera2 = sdkCheckResult.cameraType == 2;
                    // 0成功
                    SDKManager.forceCheck = sdkCheckResult.code == 0;

                }
            } catch (JSONException e) {
                // A malformed cached reply changes no setting.
                e.printStackTrace();
            }
        }

    }
}
