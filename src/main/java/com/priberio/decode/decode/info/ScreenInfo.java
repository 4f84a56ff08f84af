/*
 * A holder filled by PreviewInfoProvider: the preview view's width and height as a Point and the
 * scanning frame's bounds in window coordinates as a Rect; both are null until set.
 */
package com.priberio.decode.decode.info;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * The preview's size and the scanning frame's rectangle in the window.
 */
public class ScreenInfo {

    private Point previewSize;
    private Rect scanningFrameInfo;

    public Point getPreviewSize() {
        return previewSize;
    }

    public void setPreviewSize(Point previewSize) {
        this.previewSize = previewSize;
    }

    public Rect getScanningFrameInfo() {
        return scanningFrameInfo;
    }

    public void setScanningFrameInfo(Rect scanningFrameInfo) {
        this.scanningFrameInfo = scanningFrameInfo;
    }
}
