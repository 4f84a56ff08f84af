/*
 * Forwards OnScanListener callbacks to package-private methods of ScanCodeActivity. Non-QR
 * successes open the result as a web page, QR successes go through URL routing, and errors reset
 * the decoder before the code is handled.
 */
package com.priberio.decode.ui;

import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.result.ScanResult;

class ScanListenerAdapter implements OnScanListener {

    final ScanCodeActivity activity;

    ScanListenerAdapter(ScanCodeActivity activity){
        this.activity=activity;
    }

    @Override
    public void onScanPriberio(ScanResult scanResult) {
        activity.openWebPage(scanResult.result);
    }

    @Override
    public void onScanQr(ScanResult scanResult) {
        activity.handleScanResult(scanResult.result);
    }

    @Override
    public void onError(ScanResult scanResult) {
        // scanManage is read from the activity; it is set in onCreate, before any listener is
        // registered.
        activity.scanManage.decodeReset();
        activity.handleSdkError(scanResult.state,scanResult.result);

    }
}
