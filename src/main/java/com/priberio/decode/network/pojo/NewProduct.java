/*
 * Public fields only, no logic: every field is text except scantype, an int, and each stays null
 * or 0 until the sender fills it.
 */
package com.priberio.decode.network.pojo;

/**
 * The body that HttpDataHleper.sendCodeInformation sends to the scan server.
 */
public class NewProduct {

    public String userid;
    public String lang;
    public int scantype;
    public String code;
    public String lon;
    public String lat;
    public String addr;
    public String timestamp;
    public String suntechkey;
    public String model;
    public String brand;
    public String imei;
    public String counterfeit;
    public String type;
    public String osversion;
    public String ostype;
    public String packgename;
}
