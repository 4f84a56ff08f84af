package com.priberio.decode.camera.preview.frame;

/**
 * A camera-1 preview frame (NV21 by default) as the preview callback delivers it.
 */
public class PreviewFrame {

    private final byte[] data;
    private final int width;
    private final int height;
    private final int format;

    public PreviewFrame(byte[] data, int width, int height, int format) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public byte[] getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFormat() {
        return format;
    }

    /**
     * Camera-1 frames have no row padding: the stride is the width.
     */
    public int getStrideWidth() {
        return width;
    }

    public int getStrideHeight() {
        return height;
    }
}
