/*
 * Drives one scanning session on top of ScanManagerBase's device control. init must run first: it
 * sets the initialized flag and creates the decode engine, location/user receiver and preview
 * helper, and starts ReportUploader. statScan then resets the engine, starts the ScanManager
 * singleton and the uploader, and opens the camera onto the given TextureView. stopScan stops the
 * engine and uploader and closes the device. Calls that need the engine, receiver or helper
 * silently do nothing while those are still null, so before init they have no effect.
 */
package com.priberio.decode.scan;

import android.app.Activity;
import android.util.Log;
import android.view.TextureView;
import android.widget.ImageView;

import com.priberio.decode.authorization.SDKManager;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.decode.ScanManager;
import com.priberio.decode.decode.constant.DecodeConstant;
import com.priberio.decode.decode.info.ScreenInfo;
import com.priberio.decode.scan.receiver.ScanInfoReceiverImpl;
import com.priberio.decode.scan.receiver.ScanInfoReceiver;
import com.priberio.decode.scan.preview.PreviewInfoProvider;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.utils.ReportUploader;

public class PriberioScanManage extends ScanManagerBase implements ScanInfoReceiver {



    private DecodeEngine decodeEngine;
    private PreviewInfoProvider previewHelper;
    private ScanInfoReceiver infoReceiver;

    private OnScanListener scanListener;


    /**
     * Checked by statScan and stopScan; set only by init.
     */
    private boolean initialized = false;
    public PriberioScanManage() {
    }


    //调用的方法
    /**
     * 1.
     * 模块初始化
     */

    public void init()
    {
        this.initialized= true;
        // initDevice gets the listener registered at this moment, null if registerScanListener has
        // not been called yet.
        initDevice(scanListener);

        decodeEngine = new DecodeEngine();
        infoReceiver = new ScanInfoReceiverImpl();
        previewHelper = new PreviewInfoProvider();

        SDKManager.loadPhoneImei();

        ReportUploader.getInstance().start();
    }

    /**
     * Called by stopScan; the uploader is stopped even when the engine is still null.
     */
    public void stopDecode()
    {
        if(decodeEngine!=null) {
            decodeEngine.stop();
        }

        ReportUploader.getInstance().stop();
    }

    public void decodeReset()
    {
        if(decodeEngine!=null)
        {
            decodeEngine.reset();
        }
    }

    public void setScreenInfo(ScreenInfo mScreenInfo) {
        if(decodeEngine!=null)
        {
            decodeEngine.setScreenInfo(mScreenInfo);
        }
    }


    /**
     * 管理器主流程：开始管理
     * @param activity
     * @param textureView
     */
    public void statScan(Activity activity, TextureView textureView) {
        // Without init the engine and receivers are null, so the session is refused here rather
        // than started half-built.
        if (!initialized) {
            Log.e("priberio","PriberioScanManage 未被初始化");
            return;
        }
        if(activity==null||textureView==null)
        {
            Log.e("priberio","textureView或activity为null");
            return;
        }

        /*
         *  启动数据流程
         */

        decodeReset();
        ScanManager.getInstance().startScan();
        ReportUploader.getInstance().start();


        /*
         * 启动扫描
         */

        openDevice(activity,textureView);


    }
    /**
     * Unlike statScan, a missing init is only logged, and stopping still goes ahead.
     */
    public void stopScan() {
        if (!initialized) {
            Log.e("priberio","PriberioScanManage 未被初始化");
        }

        stopDecode();
        closeDevice();
    }

    @Override
    public boolean switchFlashlight(boolean flashSymbol) {
        return super.switchFlashlight(flashSymbol);
    }

    public void registerScanListener(OnScanListener mOnScanListener) {
        this.scanListener = mOnScanListener;
        setOnScanListener(mOnScanListener);
    }

    /**
     * Clears only this class's own reference; the argument is not read, and the base class is not
     * called here.
     */
    public void unRegisterScanListerer(OnScanListener scanListener) {
        this.scanListener=null;
    }

    @Override
    public int setScanMode(int scanMode) {

        // Before init the mode is not stored anywhere; the argument is just returned.
        if(decodeEngine==null)
            return scanMode;

        switch (scanMode)
        {
            case DecodeConstant.DECODE_MODE_TRAC_SOURCE:
                decodeEngine.setQueryMode();
                break;
            case DecodeConstant.DECODE_MODE_ANTI_COUNTERFEITING:
                decodeEngine.setCheckMode();
                break;
            case DecodeConstant.DECODE_MODE_QR:
                decodeEngine.setQrMode();
                break;
            // Any unknown mode value falls back to query mode, the same as
            // DECODE_MODE_TRAC_SOURCE.
            default:
                decodeEngine.setQueryMode();
                break;

        }
        return scanMode;
    }

    @Override
    public void setLocationDetails(double longitude, double latitude, String address) {
        if(infoReceiver!=null)
        {
            infoReceiver.setLocationDetails(longitude, latitude, address);
        }
    }


    @Override
    public void setUserName(String userName) {
        if(infoReceiver!=null)
        {
            infoReceiver.setUserName(userName);
        }else
        {
            Constants.userName=userName;
        }
    }


    public void setPreviewAssist(ImageView iv_capture, TextureView textureView) {

        // previewHelper exists only after init; before that the screen info is not computed.
        if(previewHelper==null)
            return;

        setScreenInfo(previewHelper.getScreenInfo(iv_capture,textureView));
    }
}
