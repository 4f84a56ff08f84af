/*
 * Compile-time logging switches. isShowLog is the starting value of Mylog.debugEnable.
 */
package com.sl.speed.app.util;

public class Config {
    public static final boolean isShowLog = true;
    public static final boolean isWtSdLog = true;
}
