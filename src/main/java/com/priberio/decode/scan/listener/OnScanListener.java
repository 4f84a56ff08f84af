/*
 * Callback contract for scan results, plus the integer codes found in ScanResult.state.
 * ScanResultHandler calls onScanQr when a QR result has state QRCODE_SUCCESS (1). It calls
 * onScanPriberio when any other result has state QCCODE_SUCCESS (0). Every other case goes to
 * onError, including a null result string.
 */
package com.priberio.decode.scan.listener;

import com.priberio.decode.scan.result.ScanResult;

public interface OnScanListener {


    /**
     * SCAN_RESULT_CODECOPY 复制码
     */
    int SCAN_RESULT_CODECOPY = 10007;
    /**
     * SCAN_RESULT_EXCEPTION 扫码结果异常
     */
    int SCAN_RESULT_EXCEPTION = 10006;
    /**
     * SCAN_MODE_EXCEPTION 扫码模式异常
     */
    int SCAN_MODE_EXCEPTION = 10005;
    /**
     * LOCATION_ERROR 定位信息错误
     */
    int LOCATION_ERROR = 10004;

    /**
     * SDK KEY无效
     */
    int PRIBERIO_KEY_ERROR = 10003;

    /**
     * 无网络异常
     */
    int NO_NETWORK_EXCEPTION = 10002;

    /**
     * ScanCodeActivity treats this code as a redirect and opens the result string as a web page
     * instead of showing an error.
     */
    int SCAN_MODE_ERROR = 10001;

    int QCCODE_SUCCESS = 0;

    /**
     * Qr扫码扫码成功结果
     */
    int QRCODE_SUCCESS = 1;

    int QCCODE_LOADED = 2;



    /**
     * 报错时的错误码
     */
    int FAIL = -1;








    void onScanPriberio(ScanResult scanResult);

    void onScanQr(ScanResult scanResult);

    void onError(ScanResult scanResult);


}
