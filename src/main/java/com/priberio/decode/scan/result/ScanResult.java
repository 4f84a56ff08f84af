package com.priberio.decode.scan.result;

import com.priberio.decode.network.pojo.Product;

/**
 * One decoder outcome as the listener receives it.
 */
public class ScanResult {

    public String result;

    public int state;

    public int scanType;

    public Product codeInfo;
}
