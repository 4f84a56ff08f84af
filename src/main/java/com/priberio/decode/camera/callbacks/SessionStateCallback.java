/*
 * When a capture session finishes configuring, stores it on the Camera2Controller and turns on
 * continuous-picture autofocus in the controller's preview request builder. It then builds the
 * preview request and starts it repeating, with the controller's captureCallback running on its
 * backgroundHandler. A failed configuration does nothing.
 */
package com.priberio.decode.camera.callbacks;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.support.annotation.NonNull;

class SessionStateCallback extends CameraCaptureSession.StateCallback {

    final Camera2Controller camera;
    SessionStateCallback(Camera2Controller cam) {
        this.camera = cam;
    }

    @Override
    public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
        // The camera is already closed
        if (null == camera.cameraDevice) {
            // The device may have been closed or disconnected while configuration was pending, so
            // no request is sent.
            return;
        }

        camera.captureSession = cameraCaptureSession;
        try {

            // Auto focus should be continuous for camera preview.
            camera.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);

            // Finally, we start displaying the camera preview.
            camera.previewRequest = camera.previewRequestBuilder.build();
            // Repeats the same preview request until it is replaced or stopped, and each completed
            // frame reaches camera.captureCallback.
            camera.captureSession.setRepeatingRequest(camera.previewRequest, camera.captureCallback, camera.backgroundHandler);

        } catch (CameraAccessException e) {
            // An access failure is only logged. The session stays stored on the controller, but no
            // preview request repeats.
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigureFailed(
            @NonNull CameraCaptureSession cameraCaptureSession) {
    }
}
