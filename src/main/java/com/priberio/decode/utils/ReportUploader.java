/*
 * A single shared instance; report builds a JSON object of its arguments and hands it to
 * HttpTasks.submitUpload, but only between start and stop.
 */
package com.priberio.decode.utils;

import com.alibaba.fastjson.JSONObject;
import com.priberio.decode.network.HttpDataHleper;
import com.priberio.decode.network.HttpTasks;

/**
 * Uploads the check-mode decode reports to HttpDataHleper.SDK_DATA_UPLOAD_URL while scanning runs.
 */
public class ReportUploader {

    private static final ReportUploader instance = new ReportUploader();

    /**
     * volatile so a start or stop on one thread is seen by report on another.
     */
    private volatile boolean started = false;

    public static ReportUploader getInstance() {
        return instance;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void report(String vid, String cid, String checkResult, String spacing, String quality,
                       String brand, String osVersion, String model, int cameraType) {
        // Reports made while stopped are dropped, not queued.
        if (!started) {
            return;
        }
        JSONObject data = new JSONObject();
        data.put("vid", vid);
        data.put("cid", cid);
        data.put("checkResult", checkResult);
        data.put("spacing", spacing);
        data.put("quality", quality);
        data.put("brand", brand);
        data.put("osVersion", osVersion);
        data.put("model", model);
        // cameraType stays a JSON number; the other values go in as the given strings.
        data.put("cameraType", cameraType);
        HttpTasks.submitUpload(HttpDataHleper.SDK_DATA_UPLOAD_URL, data.toJSONString());
    }
}
