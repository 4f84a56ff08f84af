/*
 * Each method forwards to the ScanDecoder singleton; the three mode setters each pass one
 * DecodeConstant mode to setMode.
 */
package com.priberio.decode.scan;

import com.priberio.decode.decode.ScanDecoder;
import com.priberio.decode.decode.constant.DecodeConstant;
import com.priberio.decode.decode.info.ScreenInfo;

/**
 * PriberioScanManage's handle on the decoder: stopping, resetting, the scanning frame and the mode.
 */
public class DecodeEngine {

    public void stop() {
        ScanDecoder.getInstance().stopDecode();
    }

    public void reset() {
        ScanDecoder.getInstance().resetDecode();
    }

    public void setScreenInfo(ScreenInfo screenInfo) {
        ScanDecoder.getInstance().setScreenInfo(screenInfo);
    }

    public void setQueryMode() {
        setMode(DecodeConstant.DECODE_MODE_TRAC_SOURCE);
    }

    public void setCheckMode() {
        setMode(DecodeConstant.DECODE_MODE_ANTI_COUNTERFEITING);
    }

    public void setQrMode() {
        setMode(DecodeConstant.DECODE_MODE_QR);
    }

    private void setMode(int mode) {
        ScanDecoder.getInstance().setDecodeMode(mode);
        // The mode is written to both the decoder and the static DecodeConstant.decodeMode,
        // decoder first, so readers of either see the same value.
        DecodeConstant.decodeMode = mode;
    }
}
