package com.priberio.decode.camera.preview.frame;

/**
 * One frame handed to the decoder: a camera-1 frame or a camera-2 image.
 */
public class FrameProcessor {

    private PreviewFrame cameraFrame;
    private PreviewFrame2 yuvFrame;

    public FrameProcessor(PreviewFrame cameraFrame) {
        this.cameraFrame = cameraFrame;
    }

    public FrameProcessor(PreviewFrame2 yuvFrame) {
        this.yuvFrame = yuvFrame;
    }

    public PreviewFrame2 getYuvFrame() {
        return yuvFrame;
    }

    public PreviewFrame getCameraFrame() {
        return cameraFrame;
    }
}
