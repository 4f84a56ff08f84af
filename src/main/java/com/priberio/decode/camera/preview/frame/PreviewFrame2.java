/*
 * Width and height come from the wrapped Image on each call, so they work only until
 * ScanManagerBase closes it when the next image arrives.
 */
package com.priberio.decode.camera.preview.frame;

import android.media.Image;

/**
 * A camera-2 preview image from the ImageReader.
 */
public class PreviewFrame2 {

    private final Image image;

    public PreviewFrame2(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }
}
