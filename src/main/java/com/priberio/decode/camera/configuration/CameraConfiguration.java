package com.priberio.decode.camera.configuration;

/**
 * Which camera API the scan uses; SdkResultManager sets it from the stored licence answer.
 */
public class CameraConfiguration {

    public static boolean isUseCamera2 = false;
}
