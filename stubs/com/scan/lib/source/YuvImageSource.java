// Stand-in for the scanning vendor's YUV image source (no registry serves it).
// Hands on to zxing's PlanarYUVLuminanceSource and its thumbnail rendering.
package com.scan.lib.source;

import com.google.zxing.PlanarYUVLuminanceSource;

public class YuvImageSource {

    private final PlanarYUVLuminanceSource source;

    public YuvImageSource(byte[] data, int dataWidth, int dataHeight, int left, int top,
                          int width, int height, boolean reverse) {
        source = new PlanarYUVLuminanceSource(data, dataWidth, dataHeight, left, top,
                width, height, reverse);
    }

    public int[] renderPixels() {
        return source.renderThumbnail();
    }

    public int getPixelWidth() {
        return source.getThumbnailWidth();
    }

    public int getPixelHeight() {
        return source.getThumbnailHeight();
    }
}
