/*
 * Handles CameraDevice lifecycle events for a Camera2Controller. Every event first releases the
 * controller's cameraOpenCloseLock. On open, the callback stores the device and starts the preview
 * session. On disconnect or error, it closes the device and clears the controller's reference, and
 * an error also finishes the controller's activity when one is set.
 */
package com.priberio.decode.camera.callbacks;

import android.hardware.camera2.CameraDevice;
import android.support.annotation.NonNull;

class DeviceStateCallback extends CameraDevice.StateCallback {
    final Camera2Controller camera;
    DeviceStateCallback(Camera2Controller cam) {
        this.camera = cam;
    }
    @Override
    public void onOpened(@NonNull CameraDevice cameraDevice) {
        camera.cameraOpenCloseLock.release();
        // Set before the preview session is created, because SessionStateCallback.onConfigured
        // returns early while cameraDevice is null.
        camera.cameraDevice = cameraDevice;
        //create Preview Session
        camera.createCameraPreviewSession();
    }
    @Override
    public void onDisconnected(@NonNull CameraDevice cameraDevice) {
        camera.cameraOpenCloseLock.release();
        cameraDevice.close();
        // With the field cleared, a later onConfigured treats the camera as closed and skips
        // preview setup.
        camera.cameraDevice = null;
    }
    @Override
    public void onError(@NonNull CameraDevice cameraDevice, int error) {
        camera.cameraOpenCloseLock.release();
        cameraDevice.close();
        camera.cameraDevice = null;
        if (null != camera.activity) {
            camera.activity.finish();
        }
    }
}
