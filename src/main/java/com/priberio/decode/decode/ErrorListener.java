/*
 * Callback interface that reports one error as an integer code and a message.
 */
package com.priberio.decode.decode;

public interface ErrorListener {

    void onError(int errorCode, String msg);
}
