/*
 * Plain serializable record of one scan's log fields, written and read through public fields with
 * no accessors. Most fields are strings and start null, except quality, scanType and checkResult,
 * which start empty, codeModel, which starts as CodeModel.NORMAL.name, and the two int counters,
 * which start at 0. The nested enums map scan types and check results to the string codes kept in
 * the string fields; ResultType is a plain classification with no codes.
 */
package com.priberio.decode.network.pojo;

import com.priberio.decode.decode.constant.CodeModel;

import java.io.Serializable;

public class Product implements Serializable {

    //log 字段
    public String cid;

    public String result;

    public String vid;
    public String content;
    public String date;
    public String codetype;
    public String code;
    public String tid;
    public String counterfeit;
    public String id;
    public String codeTime;
    public String location_x;
    public String location_y;

    public String quality = "";
    /*
     log增加字段
     */
    public int scanMode; //扫码模式
    public String name; //商品名
    public String unit; // 单位
    /*
        码类型
     */
    public String codeModel = CodeModel.NORMAL.name;//码类型
    /**
     * Set by ScanResultHandler to the count of results it handled in the previous one-second
     * window.
     */
    public int codeCount = 0;//一秒扫码次数
    /*
     算法
     */

    public String spacing;//算法

    public String suntechkey;//key

    public String scanType = "";//扫码类型

    public String checkResult = "";//复查结果

    public String location_adr;//位置信息

    public String scan_integral;


    /*
        Ｌｏｇ字段　扫码类型结尾
     */


    /**
     * 扫码类型   0：普通扫码，1：复查扫码1，2：复查扫码2，3：复查扫码3，4：复查扫码4
     */
    public enum ScanType {

        NULL(""),
        SCAN("0"),
        CHECK_1("1"),
        CHECK_2("2"),
        CHECK_3("3"),
        CHECK_4("4");

        public String value;

        ScanType(String value) {
            this.value = value;
        }

    }

    /**
     * Codes are strings and are not contiguous: 0, 1, 2, 6, 9, 10, 11. Compare by value, not by
     * ordinal.
     */
    public enum CheckResult {

        SUCCESS_0 ("0"),
        FAIL ("1"),
        TOOBIG ("2"),
        SUCCESS_6 ("6"),
        CODECOPY("9"),
        MODELERROR_01("10"),
        MODELERROR_02("11");

        public String value;

        CheckResult(String value) {
            this.value = value;
        }
    }

    public enum ResultType {
        Normal,
        BlackList,
        NoItem,
        Abnormal,
        ReadFail,
        NoInfo
    }
}
