/*
 * Opens the first camera not reported as front-facing, with a YUV ImageReader sized by
 * choosePreviewSize, on a background thread made for each open; DeviceStateCallback and
 * SessionStateCallback receive the results through the package-private fields.
 * createCameraPreviewSession needs open to have run and cameraDevice to be set, because it reads
 * the size, reader and surface texture that open stored. setFlash changes the repeating request
 * only once a session and a builder exist.
 */
package com.priberio.decode.camera.callbacks;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;

import com.priberio.decode.configuration.Constants;

import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Camera-2 scanning: opens the back camera, previews on the TextureView's surface and sends every
 * preview image to an ImageReader whose listener hands it to the decoder. The callbacks beside it
 * drive the open and session steps through these fields.
 */
public class Camera2Controller {

    /**
     * One permit: open takes it before openCamera and close waits for it without a time limit, so
     * opening and closing do not overlap while it is held.
     */
    final Semaphore cameraOpenCloseLock = new Semaphore(1);
    CameraDevice cameraDevice;
    Activity activity;
    CameraCaptureSession captureSession;
    CaptureRequest.Builder previewRequestBuilder;
    CaptureRequest previewRequest;
    final CameraCaptureSession.CaptureCallback captureCallback = new CaptureResultCallback(this);
    Handler backgroundHandler;

    private HandlerThread backgroundThread;
    private SurfaceTexture surfaceTexture;
    private ImageReader imageReader;
    private Size previewSize;
    /**
     * Kept even with no session, so flashMode passes the choice to the first request built later.
     */
    private boolean flashOn;

    public void open(Activity activity, SurfaceTexture surfaceTexture, ImageReader.OnImageAvailableListener listener) {
        this.activity = activity;
        this.surfaceTexture = surfaceTexture;
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            // Only the first camera that passes the facing check is used, and one reporting no
            // facing counts; if all are front-facing nothing opens and no error is raised.
            for (String cameraId : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    continue;
                }
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                previewSize = choosePreviewSize(map.getOutputSizes(ImageFormat.YUV_420_888));
                // At most two images at once, which is why the image listener closes its previous
                // image before acquiring another.
                imageReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(),
                        ImageFormat.YUV_420_888, 2);
                imageReader.setOnImageAvailableListener(listener, backgroundHandler);
                // Waits at most 2500 ms for the permit and throws rather than opening.
                if (!cameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                    throw new RuntimeException("Time out waiting to lock camera opening.");
                }
                // Opening finishes asynchronously on backgroundHandler; returning stops the search
                // at this camera.
                manager.openCamera(cameraId, new DeviceStateCallback(this), backgroundHandler);
                return;
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera opening.", e);
        }
    }

    /**
     * The largest size that is no wider than Constants.cameraPreviewWidth.
     */
    private static Size choosePreviewSize(Size[] sizes) {
        // The first size is the fallback; a too-wide start gives way to the first fitting size,
        // then any fitting size with more pixels wins. With a limit of 1920 and sizes 3840x2160,
        // 1280x720, 1920x1080: 1280x720 replaces the start, then 1920x1080 (2073600 against 921600
        // pixels) replaces it. If none fit, sizes[0] is returned though too wide; an empty array
        // throws.
        Size chosen = sizes[0];
        for (Size size : sizes) {
            if (size.getWidth() <= Constants.cameraPreviewWidth
                    && (chosen.getWidth() > Constants.cameraPreviewWidth
                    || size.getWidth() * size.getHeight() > chosen.getWidth() * chosen.getHeight())) {
                chosen = size;
            }
        }
        return chosen;
    }

    void createCameraPreviewSession() {
        try {
            surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface surface = new Surface(surfaceTexture);
            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            // With both surfaces as targets every preview frame is shown and also reaches the
            // reader.
            previewRequestBuilder.addTarget(surface);
            previewRequestBuilder.addTarget(imageReader.getSurface());
            previewRequestBuilder.set(CaptureRequest.FLASH_MODE, flashMode());
            // The session must list every surface the requests target; its outcome arrives in
            // SessionStateCallback on the background thread.
            cameraDevice.createCaptureSession(Arrays.asList(surface, imageReader.getSurface()),
                    new SessionStateCallback(this), backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private int flashMode() {
        return flashOn ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF;
    }

    /**
     * The torch is the flash mode of the repeating preview request; before the session runs, the
     * choice waits for createCameraPreviewSession.
     */
    public void setFlash(boolean on) {
        flashOn = on;
        if (captureSession == null || previewRequestBuilder == null) {
            return;
        }
        previewRequestBuilder.set(CaptureRequest.FLASH_MODE, flashMode());
        // previewRequest is replaced, so it holds the request now repeating.
        previewRequest = previewRequestBuilder.build();
        try {
            captureSession.setRepeatingRequest(previewRequest, captureCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    public void close() {
        try {
            cameraOpenCloseLock.acquire();
            // The session closes before the device and the reader last; nulling each makes a
            // repeated close skip it.
            if (null != captureSession) {
                captureSession.close();
                captureSession = null;
            }
            if (null != cameraDevice) {
                cameraDevice.close();
                cameraDevice = null;
            }
            if (null != imageReader) {
                imageReader.close();
                imageReader = null;
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera closing.", e);
        } finally {
            cameraOpenCloseLock.release();
        }
        // Quit after the lock is released; quitSafely still runs messages already due.
        if (backgroundThread != null) {
            backgroundThread.quitSafely();
            backgroundThread = null;
            backgroundHandler = null;
        }
    }
}
