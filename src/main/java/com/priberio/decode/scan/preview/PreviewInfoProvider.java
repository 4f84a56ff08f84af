/*
 * Builds a ScreenInfo from two laid-out views; before layout their sizes are 0 and the rectangle
 * is empty.
 */
package com.priberio.decode.scan.preview;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.TextureView;
import android.widget.ImageView;

import com.priberio.decode.decode.info.ScreenInfo;

/**
 * Reads the scanning frame's rectangle in the window and the preview's size from the views.
 */
public class PreviewInfoProvider {

    public ScreenInfo getScreenInfo(ImageView frame, TextureView preview) {
        int[] location = new int[2];
        frame.getLocationInWindow(location);
        ScreenInfo screenInfo = new ScreenInfo();
        // Window coordinates of the frame's top-left plus its size: at (100, 300) and 600x600 the
        // rectangle is (100, 300, 700, 900).
        screenInfo.setScanningFrameInfo(new Rect(location[0], location[1],
                location[0] + frame.getWidth(), location[1] + frame.getHeight()));
        screenInfo.setPreviewSize(new Point(preview.getWidth(), preview.getHeight()));
        return screenInfo;
    }
}
