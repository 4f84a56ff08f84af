/*
 * Holds process-wide decode settings: three decode-mode codes, the current mode (mutable,
 * trace-source by default) and a flag that controls whether frames are saved to local files.
 */
package com.priberio.decode.decode.constant;

/**
 * 存储全局变量
 */
public class DecodeConstant {

    public static final int DECODE_MODE_ANTI_COUNTERFEITING = 1;  //条形码防伪码解析模式
    public static final int DECODE_MODE_QR = 2;  //解析二维码模式
    public static final int DECODE_MODE_TRAC_SOURCE = 0;  //溯源码解析模式
    public static int decodeMode = DECODE_MODE_TRAC_SOURCE;  //解析模式 默认为溯源码模式
    public static boolean ISSAVEFILE = false;  //配置是否需要把图片保存到本地
}
