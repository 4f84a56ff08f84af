/*
 * Provides a single shared entry point for the scanning SDK. It keeps three listener lists, for
 * errors, text checks and scan states, and each list has register, unregister and fire methods
 * that notify its listeners in registration order. Its other setters forward values into static
 * fields of Constants and SDKConfig, where the rest of the SDK reads them. startScan loads and
 * checks the SDK result unless SDKManager.forceCheck is set, and it loads the IMEI when none is
 * stored.
 */
package com.priberio.decode.decode;

import com.priberio.decode.authorization.SDKManager;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.configuration.SDKConfig;
import com.priberio.decode.network.SdkResultManager;

import java.util.ArrayList;
import java.util.List;

public class ScanManager {
    private final String TAG = ScanManager.class.getSimpleName();
    private List<ErrorListener> listeners = new ArrayList<>();
    private List<TextCallback> scanCheckListeners = new ArrayList<>();
    private List<ScanStateListener> codeListeners = new ArrayList<>();
    private static boolean isScan = false;

    private ScanManager() {
        isScan = false;
    }

    /**
     * Holder idiom: the JVM initialises InstanceHolder on the first getInstance call. The instance
     * is therefore created lazily, and class initialisation runs only once, even with concurrent
     * callers.
     */
    private static class InstanceHolder {
        public static ScanManager instance = new ScanManager();
    }

    public static ScanManager getInstance() {
        return InstanceHolder.instance;
    }

    public void registerScanListener(ErrorListener callback) {
        // Duplicates are allowed, so a callback added twice is notified twice. One unregister call
        // removes only its first occurrence.
        listeners.add(callback);
    }

    public void unRegisterScanListener(ErrorListener callback) {
        if (listeners.contains(callback)) listeners.remove(callback);
    }

    public void registerScanCheckListener(TextCallback callback) {
        scanCheckListeners.add(callback);
    }

    public void unRegisterScanCheckListener(TextCallback callback) {
        if (scanCheckListeners.contains(callback)) scanCheckListeners.remove(callback);
    }


    public void fireListeners(int code, String value) {
        // A listener must not register or unregister on this list from inside its callback,
        // because the for-each iterator throws ConcurrentModificationException. An exception
        // thrown by one listener also skips the listeners after it.
        for (ErrorListener listener : listeners) {
            listener.onError(code, value);
        }
    }

    public void fireScanCheckListeners(String value) {
        for (TextCallback listener : scanCheckListeners) {
            listener.onText(value);
        }
    }

    public void registerScanCodeListener(ScanStateListener callback) {
        codeListeners.add(callback);
    }

    public void unRegisterScanCodeListener(ScanStateListener callback) {
        if (codeListeners.contains(callback)) codeListeners.remove(callback);
    }


    public void fireScanCodeListeners(int scan_type, int scan_mode, String value) {
        for (ScanStateListener listener : codeListeners) {
            listener.onScanned(scan_type, scan_mode, value);
        }
    }

    public void setLocation(double longitude, double latitude, String address) {

        // The coordinates are stored as given, with no range check. -1 is their initial "unset"
        // value.
        Constants.longitude = longitude ;
        Constants.latitude = latitude ;
        Constants.address = address;

    }


    public void setScanType(int scan_type) {
    }

    public int getScanType() {

        return -1;

    }

    public void setIsShowLocalResultView(boolean show) {

        Constants.IS_SHOW_LOCAL_RESULT_VIEW = show;

    }

    public void setIsShowCodeValueView(boolean show) {

        Constants.IS_SHOW_CODE_VALUE_VIEW = show;

    }


    public void setScanReslutClass(Class resultClass) {

        Constants.scan_reslut_class = resultClass;

    }

    public void startScan() {
        // Both steps are skipped while SDKManager.forceCheck is true. Otherwise the SDK result is
        // loaded first, and the check then receives Constants.mContext, which is null unless some
        // caller assigned it.
        if (!SDKManager.forceCheck) SdkResultManager.getInstance().loadSdkResult();
        if (!SDKManager.forceCheck) SDKManager.sdkcheck(com.priberio.decode.configuration.Constants.mContext);
        // The phone IMEI is loaded only when none is held yet.
        if (com.priberio.decode.configuration.Constants.imei == null || com.priberio.decode.configuration.Constants.imei.length() == 0)
            SDKManager.loadPhoneImei();
    }

    public void stopScan() {
        // Clears both scan flags, this class's private one and the shared Constants copy.
        isScan = false;
        Constants.isScan = false;
    }


    public void setCodeType(int code_type) {
    }

    public int getCodeType() {

        return -1;

    }

    public void setFinishScanUI(boolean isFinish) {

        Constants.scanUiFinished = isFinish;

    }

    public void setBaseInfo(String userName, String buildVersion) {
        // userName replaces the "-1" default held in Constants.
        Constants.userName = userName;
        Constants.buildVersion = buildVersion;
    }

    public void setNetConnectState(boolean isNetConnect) {
        // The connection state goes to SDKConfig, not Constants.
        SDKConfig.isNetConnected = isNetConnect;
    }

}
