/*
 * openDevice starts the camera once the view's surface exists, and startCamera opens at most one
 * camera, camera 1 or camera 2, until closeDevice releases it. Camera-1 frames arrive in
 * previewCallback and camera-2 images in imageListener; both wrap the frame in a FrameProcessor
 * and call ScanDecoder.startDecode with the current listener, passing false for camera 1 and true
 * for camera 2. The torch choice lives in flashOn and outlives a close, so a camera opened later
 * starts with it.
 */
package com.priberio.decode.scan;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.Image;
import android.media.ImageReader;
import android.view.TextureView;

import com.priberio.decode.camera.callbacks.Camera2Controller;
import com.priberio.decode.camera.configuration.CameraConfiguration;
import com.priberio.decode.camera.preview.frame.FrameProcessor;
import com.priberio.decode.camera.preview.frame.PreviewFrame;
import com.priberio.decode.camera.preview.frame.PreviewFrame2;
import com.priberio.decode.decode.ScanDecoder;
import com.priberio.decode.scan.listener.OnScanListener;

import java.util.List;

/**
 * The camera side of a scan: opens the back camera (camera 1 or camera 2, as
 * CameraConfiguration.isUseCamera2 says) on the TextureView, hands every preview frame to
 * ScanDecoder and switches the torch.
 */
public abstract class ScanManagerBase {

    private OnScanListener onScanListener;
    private TextureView textureView;
    /**
     * At most one of camera and camera2 is set: startCamera sets one only when both are null, and
     * closeDevice clears both.
     */
    private Camera camera;
    private Camera2Controller camera2;
    /**
     * The camera-2 image last handed to the decoder; it goes back to the reader when the next one
     * arrives.
     */
    private Image lastImage;
    private boolean flashOn = false;
    /**
     * The open camera-1 preview's size and format, read once when it starts.
     */
    private Camera.Size previewSize;
    private int previewFormat;

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            // previewSize and previewFormat are read before this callback is registered, so they
            // are set by the time it runs.
            PreviewFrame frame = new PreviewFrame(data, previewSize.width, previewSize.height, previewFormat);
            ScanDecoder.getInstance().startDecode(false, new FrameProcessor(frame), onScanListener);
        }
    };

    private final ImageReader.OnImageAvailableListener imageListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // The reader holds two images at most, so the one the decoder had is given back before
            // taking another.
            if (lastImage != null) {
                lastImage.close();
            }
            // acquireLatestImage drops older queued images and may give null, in which case
            // nothing is decoded.
            lastImage = reader.acquireLatestImage();
            if (lastImage != null) {
                ScanDecoder.getInstance().startDecode(true, new FrameProcessor(new PreviewFrame2(lastImage)), onScanListener);
            }
        }
    };

    public abstract int setScanMode(int scanMode);

    protected void initDevice(OnScanListener listener) {
        this.onScanListener = listener;
    }

    public void setOnScanListener(OnScanListener listener) {
        this.onScanListener = listener;
    }

    /**
     * The camera opens as soon as the view's surface is there.
     */
    public void openDevice(final Activity activity, TextureView textureView) {
        this.textureView = textureView;
        if (textureView.isAvailable()) {
            startCamera(activity, textureView.getSurfaceTexture());
            return;
        }
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                startCamera(activity, surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the view release the texture itself; the camera is only
                // closed by closeDevice.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    private void startCamera(Activity activity, SurfaceTexture surface) {
        // A repeated surface callback or open call does nothing while a camera is open.
        if (camera != null || camera2 != null) {
            return;
        }
        if (CameraConfiguration.isUseCamera2) {
            camera2 = new Camera2Controller();
            // With no session yet, setFlash only stores the choice, so the first preview request
            // carries it.
            camera2.setFlash(flashOn);
            camera2.open(activity, surface, imageListener);
            return;
        }
        camera = Camera.open();
        try {
            camera.setPreviewTexture(surface);
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
        // Read after setParameters and before setPreviewCallback so the callback sees the applied
        // size and format.
        previewSize = parameters.getPreviewSize();
        previewFormat = parameters.getPreviewFormat();
        // Rotates only the shown preview; the bytes delivered to the callback keep the sensor's
        // orientation.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(previewCallback);
        camera.startPreview();
        switchFlashlight(flashOn);
    }

    public void closeDevice() {
        if (textureView != null) {
            // Removing the listener stops a surface that appears after closing from reopening a
            // camera.
            textureView.setSurfaceTextureListener(null);
        }
        if (camera != null) {
            // The callback goes first so no frame reaches the decoder from a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (camera2 != null) {
            camera2.close();
            camera2 = null;
            // Forgotten so the next session's first image has no stale image to close.
            lastImage = null;
        }
    }

    /**
     * Turns the torch on or off on the open camera; a camera opened later takes the same choice.
     */
    public boolean switchFlashlight(boolean flashSymbol) {
        // Stored even with no camera open; the return value is this stored choice, not read back
        // from the camera.
        flashOn = flashSymbol;
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(flashSymbol ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
        if (camera2 != null) {
            camera2.setFlash(flashSymbol);
        }
        return flashOn;
    }

    public boolean isOpenFlashlight() {
        return flashOn;
    }
}
