/*
 * Runnable that decodes one preview frame for ScanDecoder on a pool thread. If the decoder's
 * canDecode flag is clear, it returns at once. Otherwise it pulls either the YUV image or the
 * camera frame from the FrameProcessor, turns it into a byte array with the matching extract
 * method, and hands it on. The static ScanDecoder.decodeMode picks the route: QR mode goes to
 * decodeRotated, and every other mode goes to decodeFrame with that mode.
 */
package com.priberio.decode.decode;

import com.priberio.decode.camera.preview.frame.FrameProcessor;
import com.priberio.decode.camera.preview.frame.PreviewFrame;
import com.priberio.decode.camera.preview.frame.PreviewFrame2;
import com.priberio.decode.decode.constant.DecodeConstant;

class DecodeTask implements Runnable {

    final ScanDecoder decoder;
    final boolean useYuvFrame;
    final FrameProcessor frameSource;

    DecodeTask(ScanDecoder decoder, boolean useYuvFrame, FrameProcessor frameSource) {
        this.decoder = decoder;
        this.useYuvFrame = useYuvFrame;
        this.frameSource = frameSource;
    }

    @Override
    public void run() {
        // The flag is read once per run, so a task that runs after a hit or after stopDecode never
        // touches the frame source.
        if (!decoder.canDecode) return;
        if (useYuvFrame) {
            PreviewFrame2 yuvFrame = frameSource.getYuvFrame();
            byte[] yuvData = decoder.extractYuvData(yuvFrame);
            if (DecodeConstant.DECODE_MODE_QR != ScanDecoder.decodeMode) {
                decoder.decodeFrame(yuvData, yuvFrame.getWidth(), yuvFrame.getHeight(), ScanDecoder.decodeMode);
            }
            else decoder.decodeRotated(yuvData, yuvFrame.getWidth(), yuvFrame.getHeight(), DecodeConstant.DECODE_MODE_QR);
        } else {
            PreviewFrame cameraFrame = frameSource.getCameraFrame();
            byte[] frameData = decoder.extractFrameData(cameraFrame);
            if (DecodeConstant.DECODE_MODE_QR != ScanDecoder.decodeMode) {
                decoder.decodeFrame(frameData, cameraFrame.getWidth(), cameraFrame.getHeight(), ScanDecoder.decodeMode);
            }
            else decoder.decodeRotated(frameData, cameraFrame.getWidth(), cameraFrame.getHeight(), DecodeConstant.DECODE_MODE_QR);
        }
    }

}
