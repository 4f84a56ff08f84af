// Stand-in for the scanning vendor's native cloud-code decoder (no registry serves it).
// Reads a QR code from a square 8-bit grey image with zxing.
package com.scan.lib;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class DecodeManager {

    public DecodeManager() {
    }

    /**
     * Decodes a QR code from a square grey image. The side comes from data.length;
     * size (the camera frame's long side) and mode (0 = query, 1 = check) do not change decoding.
     * Returns the code's text, or null when none is found.
     */
    public String decode(byte[] data, int size, int mode) {
        if (data == null) {
            return null;
        }
        int side = (int) Math.sqrt(data.length);
        if (side <= 0) {
            return null;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        PlanarYUVLuminanceSource source =
                new PlanarYUVLuminanceSource(data, side, side, 0, 0, side, side, false);
        MultiFormatReader reader = new MultiFormatReader();
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return result.getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
