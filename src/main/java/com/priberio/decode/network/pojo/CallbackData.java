package com.priberio.decode.network.pojo;

/**
 * The scan server's answer: code 0 with the code's link in erpip, or a non-zero code with msg.
 */
public class CallbackData {

    public int code;

    public String msg;

    public String erpip;
}
