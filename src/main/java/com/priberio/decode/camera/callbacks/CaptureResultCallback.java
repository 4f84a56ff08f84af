/*
 * Copies the sensor ISO sensitivity from each completed Camera2 capture into the shared static
 * Constants.iso_value, where other code can read the latest reading. Partial progress results are
 * ignored.
 */
package com.priberio.decode.camera.callbacks;

import android.annotation.TargetApi;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Build;
import android.support.annotation.NonNull;

import com.priberio.decode.configuration.Constants;

class CaptureResultCallback extends CameraCaptureSession.CaptureCallback {
    final Camera2Controller camera;

    CaptureResultCallback(Camera2Controller cam) {
        this.camera = cam;
    }

    @Override
    public void onCaptureProgressed(@NonNull CameraCaptureSession session,
                                    @NonNull CaptureRequest request,
                                    @NonNull CaptureResult partialResult) {
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCaptureCompleted(
            @NonNull CameraCaptureSession session,
            @NonNull CaptureRequest request,
            @NonNull TotalCaptureResult result) {

        // Overwritten on every completed capture that reports it, so iso_value holds the latest
        // reported sensitivity.
        Integer iso = result.get(CaptureResult.SENSOR_SENSITIVITY);
        // Unboxing into the int field happens only after the null check, so a result without this
        // key cannot throw. It also leaves the previous reading in place.
        if (iso != null) Constants.iso_value = iso;
    }

}
