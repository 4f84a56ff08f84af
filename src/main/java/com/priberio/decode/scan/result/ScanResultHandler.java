/*
 * Main-thread Handler that takes ScanResult messages from the decoder, keeps a per-second scan
 * count, and routes each result to the matching OnScanListener callback. Binding to the main
 * Looper means every callback runs on the UI thread, so listeners may touch views directly. clear
 * drops the listener, after which messages are still counted but no longer dispatched.
 */
package com.priberio.decode.scan.result;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.priberio.decode.decode.constant.DecodeConstant;
import com.priberio.decode.scan.listener.OnScanListener;

/**
 * 扫描结果处理
 */
public class ScanResultHandler extends Handler {

    /**
     * TAG
     */
    private static final String TAG = ScanResultHandler.class.getSimpleName();

    /**
     * 扫码结果回调
     */
    private OnScanListener listener;
    /**
     * Start of the current one-second counting window.
     */
    long lastTime = System.currentTimeMillis();
    //一秒内的扫码次数
    int scanCount = 0;
    public ScanResultHandler(OnScanListener listener) {
        super(Looper.getMainLooper());  // 绑定主线程的looper
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {

        ScanResult scanResult = (ScanResult) msg.obj;

        // Integer division makes the window close only once 1000 ms or more have passed. Example:
        // with lastTime at 0, messages at 200, 500 and 900 ms raise scanCount to 3. A message at
        // 1200 ms writes codeCount = 3 onto its own result, resets the count to 0 and starts a new
        // window. That closing message is not itself counted.
        long distance = System.currentTimeMillis() - lastTime;
        if (distance / 1000 >= 1) {
            lastTime = System.currentTimeMillis();
            if (scanResult != null && scanResult.codeInfo != null) {
                scanResult.codeInfo.codeCount = scanCount;
            }
            scanCount = 0;
        } else {
            scanCount++;
        }

        //回调
        if (listener == null) {
            return;
        }

        String result = scanResult.result;

        int scanType = scanResult.scanType;
        int state = scanResult.state;
        if (result == null) {

            /*
             * 返回了一个空结果
             */

            listener.onError(scanResult);
            return;
        }
        // The scanType field, not the state, decides which success code applies: 1 for QR, 0 for
        // every other mode.
        switch (scanType) {
            case DecodeConstant.DECODE_MODE_QR:  //Qr扫码结果

                if (OnScanListener.QRCODE_SUCCESS == state) {
                    listener.onScanQr(scanResult);
                } else {

                    //扫码结果状态出错
                    listener.onError(scanResult);
                }
                break;
            default:   //非Qr扫码结果

                if (state == OnScanListener.QCCODE_SUCCESS) {
                    listener.onScanPriberio(scanResult);
                } else {

                    //扫码结果状态出错
                    listener.onError(scanResult);
                }
                break;
        }
    }

    public void clear() {
        listener = null;
    }
}
