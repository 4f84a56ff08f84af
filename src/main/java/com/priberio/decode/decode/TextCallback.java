/*
 * Single-method callback interface that receives one string of text.
 */
package com.priberio.decode.decode;

public interface TextCallback {

    void onText(String text);
}
