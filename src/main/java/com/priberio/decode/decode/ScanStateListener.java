/*
 * Callback interface receiving a scan state, a recognition result code and recognition text.
 */
package com.priberio.decode.decode;

public interface ScanStateListener {
    void onScanned(int state, int recogResult, String recogInfo);
}
