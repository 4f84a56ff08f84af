package com.priberio.decode.network.pojo;

/**
 * The licence server's answer as stored by SdkCheckTask.
 */
public class SdkCheckResult {

    public int code = -1;

    public int cameraType;

    /**
     * -1 when the answer carries no distances.
     */
    public int maxDistance = -1;

    public int minDistance;

    public int picQuality;
}
