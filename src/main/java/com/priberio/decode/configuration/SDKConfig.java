package com.priberio.decode.configuration;

/**
 * Runtime state of the SDK that ScanManager sets and the decoder reads.
 */
public class SDKConfig {
    /**
     * Decoding refuses to start with 10002 while this is false; ScanManager.setNetConnectState
     * sets it.
     */
    public static boolean isNetConnected = true;
}
