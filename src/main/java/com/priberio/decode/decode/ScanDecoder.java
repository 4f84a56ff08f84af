/*
 * Singleton that crops camera preview frames to the on-screen scanning frame and decodes them. In
 * QR mode it uses ZXing on a 90° rotated crop; in every other mode it uses DecodeManager. A non-QR
 * hit is split into a Product, classified by scan mode, check result and spacing, and posted
 * through HttpTasks; the reply comes back through ProductSendCallback into verifyResponse. Each
 * outcome is wrapped in a ScanResult and sent as message 1000 to a ScanResultHandler built around
 * the OnScanListener from startDecode. The flags canDecode and decodeAllowed gate decoding: a hit
 * clears both, and resetDecode sets them again.
 */
package com.priberio.decode.decode;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.barcode.format.FormatSelector;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.scan.lib.DecodeManager;
import com.priberio.decode.authorization.SDKManager;
import com.priberio.decode.thread.ThreadPoolManager;
import com.priberio.decode.camera.configuration.CameraConfiguration;
import com.priberio.decode.camera.preview.frame.FrameProcessor;
import com.priberio.decode.camera.preview.frame.PreviewFrame;
import com.priberio.decode.camera.preview.frame.PreviewFrame2;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.configuration.SDKConfig;
import com.priberio.decode.decode.image.BitmapSaver;
import com.priberio.decode.decode.image.ImageCropper;
import com.priberio.decode.decode.constant.CodeModel;
import com.priberio.decode.decode.constant.DecodeConstant;
import com.priberio.decode.decode.info.ScreenInfo;
import com.priberio.decode.network.HttpTasks;
import com.priberio.decode.network.pojo.CallbackData;
import com.priberio.decode.network.pojo.Product;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.result.ScanResult;
import com.priberio.decode.scan.result.ScanResultHandler;
import com.priberio.decode.utils.ReportUploader;
import com.priberio.decode.utils.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScanDecoder {

    private static final String TAG = ScanDecoder.class.getSimpleName();

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built decoder to other
     * threads.
     */
    private static volatile ScanDecoder instance;

    /**
     * Each DecodeTask checks this before it touches a frame. A decode hit and stopDecode clear it,
     * and only resetDecode sets it again, because startDecode leaves it as it is.
     */
    volatile boolean canDecode = true;

    private DecodeManager decodeManager;
    private ScanResultHandler resultHandler;
    private OnScanListener listener;
    private FormatSelector formatSelector;

    /**
     * Tested and cleared under the ScanDecoder.class lock, so at most one hit is parsed or
     * reported between two resetDecode calls, even when several tasks decode at once.
     */
    private volatile boolean decodeAllowed = true;
    /**
     * False only in QR mode, where decodeImage returns before calling DecodeManager.
     */
    private volatile boolean decodeEnabled = true;

    /**
     * getCropRect caches this on first use and only stopDecode clears it, so new screen info or a
     * new frame size takes effect only after stopDecode.
     */
    Rect cropRect;

    /**
     * Set together with scanningFrame by setScreenInfo; while either is null, getCropRect falls
     * back to the whole frame.
     */
    Point previewSize;


    Rect scanningFrame;


    private MultiFormatReader reader;
    private Map<DecodeHintType, Object> hints;
    /**
     * Holds ids already submitted as a failed check or, from checkSpacing, as a copy, so those are
     * not sent twice in one session; stopDecode empties it.
     */
    private Set<String> scannedIds = new LinkedHashSet<>();

    /**
     * Static and shared by every task. DecodeTask reads it to choose decodeFrame or decodeRotated,
     * and both methods read it again before decoding; only setDecodeMode writes it.
     */
    static int decodeMode = 0;

    private ScanDecoder() {
        initDecoder();
    }

    public static ScanDecoder getInstance() {
        if (instance == null) {
            synchronized (ScanDecoder.class) {
                if (instance == null) {
                    instance = new ScanDecoder();
                }
            }
        }
        return instance;
    }

    private void initDecoder() {
        decodeManager = new DecodeManager();

        formatSelector = new FormatSelector();
        formatSelector.addFormat(2);
        formatSelector.addFormat(1);

        List<BarcodeFormat> formats = new ArrayList<>();
        hints = new EnumMap<>(DecodeHintType.class);
        // The format list stays empty; ZXing's MultiFormatReader treats a hint with no formats
        // like no restriction and tries all of its readers.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        reader = new MultiFormatReader();
        reader.setHints(hints);
    }

    /**
     * The listener is stored before the checks, so even the network and key errors reach it, sent
     * with state 10002 or 10003 and mode 0. A result handler that already exists keeps the
     * listener it was built with until stopDecode drops it.
     */
    public void startDecode(boolean mode, FrameProcessor frameSource, OnScanListener listener) {
        this.listener = listener;
        if (!SDKConfig.isNetConnected) {
            notifyResult("网络错误", 10002, 0);
            Logger.error(TAG, "网络错误"); return;
        }
        if (!SDKManager.forceCheck) {
            notifyResult("秘钥未授权", 10003, 0);
            Logger.error(TAG, "秘钥未授权"); return;
        }
        // Each call queues one DecodeTask, which decodes one frame.
        ThreadPoolManager.getInstance().getExecutor().submit(new DecodeTask(this, mode, frameSource));
    }

    byte[] extractFrameData(PreviewFrame frame) {
        // A buffer whose length equals width times height is returned as is. Any other length, for
        // example 460800 bytes for a 640x480 frame, is converted by ImageCropper using the frame
        // format and strides.
        int size = frame.getHeight() * frame.getWidth();
        byte[] data = frame.getData();
        return data.length != size
                ? ImageCropper.convertFrame(frame.getFormat(), frame.getStrideHeight(), frame.getStrideWidth(), frame.getData())
                : data;
    }

    byte[] extractYuvData(PreviewFrame2 frame) {
        return ImageCropper.convertImage(frame.getImage(), frame.getWidth(), frame.getHeight());
    }

    /**
     * Prepares a frame for DecodeManager in three steps: crop to the scanning frame, reduce to a
     * square, then fit against a 720 by 720 target.
     */
    void decodeFrame(byte[] data, int width, int height, int mode) {
        String imagePath = Constants.IMAGE_PATH;
        if (Constants.IS_SAVE_ORIGINAL_IMAGE) {
            // With the flag on, the uncropped frame is written under Constants.IMAGE_PATH, named
            // by the current time in milliseconds plus "original".
            BitmapSaver.saveBitmap(data, width, height, imagePath, System.currentTimeMillis() + "original");
        }
        Rect rect = getCropRect(width, height);
        byte[] cropped = ImageCropper.cropRect(data, width, height, rect);
        // This target is used only when the crop is already square; the non-square branch builds
        // its own target from the shorter side.
        Rect targetRect = ImageCropper.centerRect(rect.width(), rect.height(), 720, 720);
        int cropWidth = rect.width();
        int cropHeight = rect.height();
        byte[] scaled;
        // A non-square crop is first cut to a square whose side is the shorter edge; for example,
        // an 800x600 crop gives side 600.
        if (cropHeight != cropWidth) {
            byte[] square = ImageCropper.cropSquare(cropped, cropWidth, cropHeight);
            int side;
            if (cropWidth > cropHeight) {
                side = cropHeight;
            } else {
                side = cropWidth;
            }
            Rect squareRect = ImageCropper.centerRect(side, side, 720, 720);
            // The stride passed is the square's side. When that side is larger than the target
            // width, the target is cut out with cropRectStride; otherwise centerCrop is used.
            scaled = cropHeight > cropWidth
                    ? cropWidth > squareRect.width() ? ImageCropper.cropRectStride(square, cropWidth, squareRect)
                    : ImageCropper.centerCrop(square, cropWidth, cropWidth, squareRect)
                    : cropHeight > squareRect.width() ? ImageCropper.cropRectStride(square, cropHeight, squareRect)
                    : ImageCropper.centerCrop(square, cropHeight, cropHeight, squareRect);
        } else {
            scaled = cropWidth > targetRect.width() ? ImageCropper.cropRect(cropped, cropWidth, cropHeight, targetRect)
                    : ImageCropper.centerCrop(cropped, cropWidth, cropHeight, targetRect);
        }
        // The size handed to DecodeManager is the longer side of the whole frame, not of the crop:
        // 1280x720 and 720x1280 both give 1280.
        if (width < height) {
            width = height;
        }
        // Only non-QR modes decode here; QR frames reach ZXing through decodeRotated.
        if (DecodeConstant.DECODE_MODE_QR != decodeMode) {
            decodeImage(scaled, width, mode);
        }
    }

    final void decodeRotated(byte[] data, int width, int height, int mode) {
        Rect rect = getCropRect(width, height);
        byte[] cropped = ImageCropper.cropRect(data, width, height, rect);
        // Same length as the cropped buffer; only the first width times height entries are
        // written.
        byte[] rotated = new byte[cropped.length];
        // rotate the cropped frame by 90 degrees clockwise
        for (int y = 0; y < rect.height(); y++) {
            for (int x = 0; x < rect.width(); x++) {
                // A crop w wide and h high becomes an image h wide and w high, with pixel (x, y)
                // landing in row x, column h-1-y. With w=4 and h=3, pixel (0,0) goes to index 2
                // and pixel (3,2) goes to index 9, so the top-left corner moves to the top-right.
                rotated[rect.height() * x + rect.height() - y - 1] = cropped[rect.width() * y + x];
            }
        }
        // decodeMode is read again here, so a frame whose mode changed after DecodeTask chose this
        // route is dropped.
        if (DecodeConstant.DECODE_MODE_QR == decodeMode) {
            decodeWithZxing(rotated, rect, mode);
        }
    }

    private void decodeImage(byte[] data, int size, int mode) {
        if (!decodeEnabled) {
            return;
        }
        String result = decodeManager.decode(data, size, mode);
        // A non-empty result is reported as QCCODE_LOADED before the gate below, so the listener
        // receives every raw hit, not only the first.
        if (result != null && result.length() > 0) {
            notifyResult(result, OnScanListener.QCCODE_LOADED, mode);
        }
        // Any non-null result, even an empty string, takes the class lock. Only the first one
        // since the last reset clears both flags and is parsed, and parseCode sends an empty
        // string straight to resetDecode. A null result re-arms decoding at once.
        if (result != null) {
            synchronized (ScanDecoder.class) {
                if (result != null) {
                    if (decodeAllowed) {
                        canDecode = false;
                        decodeAllowed = false;
                        parseCode(result, mode);
                    }
                } else {
                    resetDecode();
                }
            }
        } else {
            resetDecode();
        }
    }

    /**
     * Synchronized on the instance because every task shares the one MultiFormatReader; the
     * finally block resets it after each attempt, hit or miss.
     */
    private synchronized void decodeWithZxing(byte[] data, Rect rect, int mode) {
        int width = rect.width();
        int height = rect.height();
        // the rotated image has the crop height as its width
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, height, width, 0, 0, height, width, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            String text = reader.decodeWithState(bitmap).getText();
            if (text != null) {
                synchronized (ScanDecoder.class) {
                    // The first hit since the last reset clears both flags and goes to the
                    // listener as QRCODE_SUCCESS; QR text is never parsed or submitted to the
                    // server. The instance lock is held first, then the class lock.
                    if (text != null && decodeAllowed) {
                        canDecode = false;
                        decodeAllowed = false;
                        notifyResult(text, OnScanListener.QRCODE_SUCCESS, mode);
                    }
                }
            }
        } catch (NotFoundException e) {
            // A frame with no code lands here and leaves both flags set, so the next task simply
            // tries again.
            e.printStackTrace();
        } finally {
            reader.reset();
        }
    }

    /**
     * Splits a DecodeManager result into a Product and sorts it. The code is read as an id before
     * the first '-', a scan mode after it, and, from index 108 on, a dot-separated payload. Each
     * rejected shape ends in resetDecode. Paths that submit, other than the failed-check path,
     * return without calling resetDecode, so decoding stays paused until something calls it.
     */
    private void parseCode(String code, int mode) {
        Product product = new Product();
        String[] dotParts = code.split("\\.");
        // A code made only of dots splits into an empty array and ends in the resetDecode at the
        // bottom.
        if (dotParts != null && dotParts.length > 0) {
            // For "ABC-1-rest", the id is ABC and scanMode is 1. With no dash, the whole code is
            // the id and scanMode keeps the Product default; a non-numeric mode resets.
            String[] dashParts = code.split("-");
            if (dashParts != null) {
                if (dashParts.length > 0) {
                    product.id = dashParts[0];
                }
                if (dashParts.length > 1) {
                    try {
                        product.scanMode = Integer.parseInt(dashParts[1]);
                    } catch (NumberFormatException e) {
                        resetDecode();
                        return;
                    }
                }
            }
            // Codes of 108 characters or fewer hold no payload and reset.
            if (code.length() <= 108) {
                resetDecode();
                return;
            }
            // the fields after the fixed-length prefix carry scan type, check result, spacing and quality
            String payload = code.substring(108);
            String[] fields = payload.split("\\.");
            // fields[1] is the scan type and fields[2] is the check result; fewer than three
            // fields reset.
            if (fields.length < 3) {
                resetDecode();
                return;
            }
            String scanType = fields[1];
            String checkResult = fields[2];
            // The offset assumes the payload starts with a dot, which leaves fields[0] empty.
            // Trace ".2.0.015.0980.V1.C1.Z": scanType is "2" and checkResult is "0", so
            // spacingStart = 1+1+1+1+1 = 5 and spacingRaw is "015".
            int spacingStart = scanType.length() + 1 + checkResult.length() + 1 + 1;
            if (spacingStart + 3 > payload.length()) {
                resetDecode();
                return;
            }
            String spacingRaw = payload.substring(spacingStart, spacingStart + 3);
            // indexOf finds the first place those three characters occur, which can come before
            // spacingStart if the same text appears earlier. Skipping them and one dot gives
            // qualityStart 9 and quality "0980" in the trace above.
            int qualityStart = payload.indexOf(spacingRaw) + spacingRaw.length() + 1;
            int qualityEnd = qualityStart + 4;
            if (qualityEnd > payload.length()) {
                resetDecode();
                return;
            }
            // Text from the first dot on is dropped; for example, "12." becomes "12" and "0.98"
            // becomes "0".
            String spacing = spacingRaw.indexOf(".") != -1 ? spacingRaw.split("\\.")[0] : spacingRaw;
            String qualityRaw = payload.substring(qualityStart, qualityEnd);
            String quality = qualityRaw.indexOf(".") != -1 ? qualityRaw.split("\\.")[0] : qualityRaw;
            // These are counted from the end: in the trace, cid is "C1" and vid is "V1"; with
            // exactly three fields, vid is fields[0].
            String cid = fields[fields.length - 2];
            String vid = fields[fields.length - 3];
            product.scanType = "" + scanType;
            product.spacing = "" + spacing;
            product.quality = "" + quality;
            product.checkResult = "" + checkResult;
            product.vid = vid;
            product.cid = cid;
            if (product.scanType == null) {
                product.scanType = "";
            }
            // In scan mode 0 nothing is reported and the product is always submitted as normal; a
            // non-empty scan type other than SCAN only tags it with SEARECH_DISCERN_ERROR first.
            if (product.scanMode == 0) {
                if (product.scanType != null && product.scanType.length() > 0
                        && !product.scanType.equals(Product.ScanType.SCAN.value.toString())) {
                    product.codeModel = CodeModel.SEARECH_DISCERN_ERROR.value;
                    markNormal(product);
                } else {
                    markNormal(product);
                }
            } else {
                // Any scan mode other than 0 or 1 is reported as SCAN_MODE_EXCEPTION and re-arms
                // decoding.
                if (product.scanMode != 1) {
                    notifyResult("扫码模式异常", OnScanListener.SCAN_MODE_EXCEPTION, decodeMode);
                    resetDecode();
                    return;
                }
                // Scan mode 1 always sends the scan metrics first, passing 2 for the Camera2 path
                // and 1 otherwise.
                ReportUploader.getInstance()
                        .report(product.vid, product.cid, product.checkResult, product.spacing, product.quality,
                        Constants.brand, Constants.osVersion, Constants.model, CameraConfiguration.isUseCamera2 ? 2 : 1);
                // Mode 1 checks in this order: the single ZLTY vid and cid pair is normal; a SCAN
                // scan type is normal, tagged DISCERN_SEARECH_ERROR. After that, a vid in
                // IGNORE_VIDS together with a cid in IGNORE_CIDS is normal, and only then does the
                // check result decide.
                if (Constants.ZLTY_IGNORE_VID.equals(vid) && Constants.ZLTY_IGNORE_CID.equals(cid)) {
                    markNormal(product);
                } else if (!product.scanType.equals(Product.ScanType.SCAN.value.toString())) {
                    if (Arrays.asList(Constants.IGNORE_VIDS).contains(vid)
                            && Arrays.asList(Constants.IGNORE_CIDS).contains(cid)) {
                        markNormal(product);
                    } else if (product.checkResult != null && product.checkResult.length() > 0) {
                        try {
                            if (product.checkResult.equals(Product.CheckResult.SUCCESS_0.value)) {
                                checkSpacing(product);
                            } else if (Integer.parseInt(product.spacing) > Constants.MAX_SIZE) {
                                notifyResult("复制码", OnScanListener.SCAN_RESULT_CODECOPY, decodeMode);
                                product.counterfeit = Product.CheckResult.CODECOPY.value;
                                product.codeModel = CodeModel.CODECOPY_ERROR.value;
                                submitProduct(product);
                            } else {
                                // A failed check within MAX_SIZE is submitted once per id per
                                // session, and this path always re-arms decoding.
                                if (!scannedIds.contains(product.id)) {
                                    scannedIds.add(product.id);
                                    product.counterfeit = Product.CheckResult.FAIL.value;
                                    product.codeModel = CodeModel.FAIL.value;
                                    submitProduct(product);
                                }
                                resetDecode();
                            }
                        } catch (NumberFormatException e) {
                            // A non-numeric spacing resets without submitting.
                            resetDecode();
                        }
                    } else {
                        resetDecode();
                    }
                } else {
                    product.codeModel = CodeModel.DISCERN_SEARECH_ERROR.value;
                    markNormal(product);
                }
            }
            return;
        }
        resetDecode();
    }

    /**
     * Any codeModel the caller set is kept, so a product tagged as a mismatch is still submitted
     * as Normal with no counterfeit value.
     */
    private void markNormal(Product product) {
        product.result = Product.ResultType.Normal.name();
        product.counterfeit = null;
        submitProduct(product);
    }

    /**
     * Spacing below MAX_SIZE is normal. At or above it, the id is reported and submitted as a copy
     * once, and a repeat id sends nothing and leaves decoding paused. Equality counts as a copy
     * here, while the failed-check branch in parseCode counts it as a failure.
     */
    private void checkSpacing(Product product) {
        if (Integer.parseInt(product.spacing) < Constants.MAX_SIZE) {
            markNormal(product);
        } else if (!scannedIds.contains(product.id)) {
            scannedIds.add(product.id);
            notifyResult("复制码", OnScanListener.SCAN_RESULT_CODECOPY, decodeMode);
            product.counterfeit = Product.CheckResult.CODECOPY.value;
            product.codeModel = CodeModel.CODECOPY_ERROR.value;
            submitProduct(product);
        }
    }

    /**
     * A product without an id is dropped with no resetDecode. Location, address and key are read
     * from Constants at send time.
     */
    private void submitProduct(Product product) {
        if (product.id != null && product.id.length() > 0) {
            product.location_x = "" + Constants.longitude;
            product.location_y = "" + Constants.latitude;
            product.location_adr = Constants.address;
            product.suntechkey = Constants.suntehckey;
            sendProduct(product);
        }
    }

    public void sendProduct(Product product) {
        if (product == null) {
            return;
        }
        // The callback carries the product so verifyResponse can compare the server reply with how
        // the product was classified.
        HttpTasks.submitCodeInfo(product, new ProductSendCallback(this, product));
    }

    /**
     * Turns the server reply into at most one notification. A zero code with an erpip reports
     * SCAN_MODE_ERROR for the two mismatch models, and QCCODE_SUCCESS with the product for normal,
     * mode 0 or ignored pairs; other zero-code products get nothing. FAIL is reported for a zero
     * code without erpip, a reply that is empty or parses to null, and any exception, such as a
     * null codeModel. The mode sent is DecodeConstant.decodeMode, not this class's field.
     */
    void verifyResponse(String response, Product product) {
        CallbackData data = new CallbackData();
        try {
            if (response != null && response.length() > 0) {
                data = JSON.parseObject(response, CallbackData.class);
                if (data != null) {
                    if (data.code == 0) {
                        if (data.erpip != null && data.erpip.length() > 0) {
                            if (!product.codeModel.equals(CodeModel.DISCERN_SEARECH_ERROR.value)
                                    && !product.codeModel.equals(CodeModel.SEARECH_DISCERN_ERROR.value)) {
                                // Because && binds tighter than ||, the ignore lists count only
                                // when both vid and cid match.
                                if (product.codeModel.equals(CodeModel.NORMAL.value) || product.scanMode == 0
                                        || Arrays.asList(Constants.IGNORE_VIDS).contains(product.vid)
                                        && Arrays.asList(Constants.IGNORE_CIDS).contains(product.cid)) {
                                    notifyProductResult(data.erpip, OnScanListener.QCCODE_SUCCESS, DecodeConstant.decodeMode, product);
                                }
                            } else {
                                notifyResult(data.erpip, OnScanListener.SCAN_MODE_ERROR, DecodeConstant.decodeMode);
                            }
                        } else {
                            notifyResult("", OnScanListener.FAIL, DecodeConstant.decodeMode);
                        }
                    } else if (product.codeModel.equals(CodeModel.NORMAL.value) || product.scanMode == 0
                            || Arrays.asList(Constants.IGNORE_VIDS).contains(product.vid)
                            && Arrays.asList(Constants.IGNORE_CIDS).contains(product.cid)) {
                        if (data.msg == null || data.msg.length() == 0) {
                            data.msg = "";
                        }
                        notifyResult(data.msg, data.code, DecodeConstant.decodeMode);
                    }
                } else {
                    notifyResult("", OnScanListener.FAIL, DecodeConstant.decodeMode);
                }
            } else if (product != null) {
                Logger.error(TAG, "鉴伪失败");
                notifyResult("", OnScanListener.FAIL, DecodeConstant.decodeMode);
            }
        } catch (Exception e) {
            notifyResult("", OnScanListener.FAIL, DecodeConstant.decodeMode);
        }
    }

    /**
     * Every message carries a ScanResult of its own; codeInfo is set only by notifyProductResult.
     */
    public void notifyResult(String content, int errorCode, int mode) {
        ScanResult scanResult = new ScanResult();
        scanResult.result = content;
        scanResult.state = errorCode;
        scanResult.scanType = mode;
        dispatchResult(scanResult);
    }

    public void notifyProductResult(String content, int errorCode, int mode, Product codeInfo) {
        ScanResult scanResult = new ScanResult();
        scanResult.result = content;
        scanResult.state = errorCode;
        scanResult.scanType = mode;
        scanResult.codeInfo = codeInfo;
        dispatchResult(scanResult);
    }

    /**
     * The handler is created on first use and bound to the listener current at that moment. Every
     * result goes out as message 1000, which stopDecode removes from the queue.
     */
    public void dispatchResult(ScanResult result) {
        ScanResultHandler handler = resultHandler;
        if (handler == null) {
            handler = resultHandler = new ScanResultHandler(listener);
        }
        Message message = handler.obtainMessage(1000, result);
        handler.sendMessage(message);
    }

    public synchronized void setDecodeMode(int mode) {
        // Unknown modes fall back to TRAC_SOURCE; QR is the only mode that turns decodeImage off.
        switch (mode) {
            case DecodeConstant.DECODE_MODE_TRAC_SOURCE:
                decodeEnabled = true;
                decodeMode = DecodeConstant.DECODE_MODE_TRAC_SOURCE;
                break;
            case DecodeConstant.DECODE_MODE_ANTI_COUNTERFEITING:
                decodeEnabled = true;
                decodeMode = DecodeConstant.DECODE_MODE_ANTI_COUNTERFEITING;
                break;
            case DecodeConstant.DECODE_MODE_QR:
                decodeEnabled = false;
                decodeMode = DecodeConstant.DECODE_MODE_QR;
                break;
            default:
                decodeEnabled = true;
                decodeMode = DecodeConstant.DECODE_MODE_TRAC_SOURCE;
                break;
        }
    }

    /**
     * Re-arms both gates so the next DecodeTask decodes and the next hit is parsed. After a
     * submitted result, this call must come from outside, because verifyResponse never calls it.
     */
    public void resetDecode() {
        Logger.debug(TAG, "decodeReset");
        canDecode = true;
        decodeAllowed = true;
    }

    /**
     * Pauses decoding without touching decodeAllowed. It also drops the handler, so the next
     * result builds one around the current listener, and it forgets the cached crop and the
     * reported ids. A later startDecode still needs resetDecode before frames are decoded again.
     */
    public synchronized void stopDecode() {
        Logger.debug(TAG, "stopDecode");
        canDecode = false;
        if (resultHandler != null) {
            resultHandler.removeMessages(1000);
            resultHandler.clear();
            resultHandler = null;
        }
        cropRect = null;
        scannedIds.clear();
    }

    public synchronized void setScreenInfo(ScreenInfo info) {
        // A null info is ignored, and a cached cropRect is kept until stopDecode.
        if (info != null) {
            previewSize = info.getPreviewSize();
            scanningFrame = info.getScanningFrameInfo();
        }
    }

    // maps the on-screen scanning frame onto the frame's coordinates
    private synchronized Rect getCropRect(int width, int height) {
        // Once both inputs are present, the first result is cached and returned for every later
        // size, so width and height matter only on the first call.
        if (previewSize != null && scanningFrame != null) {
            if (cropRect != null) {
                return cropRect;
            }
            int longSide;
            int shortSide;
            int top;
            int left;
            // For a portrait preview the scanning frame's top and left are used as they are; for
            // landscape they are swapped. Either way, the screen offset along the long side maps
            // to the frame's x.
            if (previewSize.x < previewSize.y) {
                longSide = previewSize.y;
                shortSide = previewSize.x;
                top = scanningFrame.top;
                left = scanningFrame.left;
            } else {
                longSide = previewSize.x;
                shortSide = previewSize.y;
                top = scanningFrame.left;
                left = scanningFrame.top;
            }
            int frameWidth = scanningFrame.width();
            int frameHeight = scanningFrame.height();
            // Integer scaling that truncates. Take a 1080x1920 preview, a scanning frame at left
            // 140 and top 560 sized 800x800, and a 1280x720 frame: cropLeft = 560*1280/1920 = 373
            // and cropTop = 140*720/1080 = 93. The sizes are 800*1280/1920 = 533 and 800*720/1080
            // = 533.
            int cropLeft = top * width / longSide;
            int cropTop = left * height / shortSide;
            int cropWidth = frameWidth * width / longSide;
            int cropHeight = frameHeight * height / shortSide;
            cropRect = new Rect(cropLeft, cropTop, cropWidth + cropLeft, cropHeight + cropTop);
            return cropRect;
        }
        // Without screen info the whole frame is used and nothing is cached.
        return new Rect(0, 0, width, height);
    }

}
