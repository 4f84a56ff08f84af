/*
 * Copies and crops 8-bit luminance (Y) planes held as row-major byte arrays, where index = row *
 * width + column. The convert methods turn a camera1 byte array or a camera2 Image into a tight
 * width*height buffer. The crop helpers then cut rectangles or squares out of such buffers one row
 * at a time with System.arraycopy, and centerRect computes a centred rectangle to feed them. Each
 * rectangle must lie inside its source, or arraycopy throws.
 */
package com.priberio.decode.decode.image;

import android.graphics.Rect;
import android.media.Image;

import java.nio.ByteBuffer;

/**
 * 图像裁切工具类，裁切功能都在这个类中
 *
 */
public class ImageCropper {
    private static final String logTag = ImageCropper.class.getSimpleName();

    /**
     * Relies on the Y plane coming first: only the first width*height bytes are copied, and the
     * chroma bytes that follow are dropped.
     */
    public static byte[] copyPrefix(byte[] data, int width, int height) {
        byte[] ret = new byte[width * height];
        System.arraycopy(data, 0, ret, 0, ret.length);
        return ret;
    }

    /**
     * 相机1的预览帧（如NV21）：亮度平面在前，取前width*height字节
     */
    public static byte[] convertFrame(int format, int height, int width, byte[] data) {
        return copyPrefix(data, width, height);
    }

    /**
     * 相机2的YUV_420_888图像：按行跨度取Y平面，得到width*height字节
     */
    public static byte[] convertImage(Image image, int width, int height) {
        // Plane 0 is the Y plane. Its rows can be padded to rowStride bytes, so each row is read
        // at row * rowStride. For width 640 and stride 704, row 2 is read from buffer offset 1408
        // into output offset 1280, and the padding is skipped. This moves the plane buffer's
        // position.
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        int rowStride = plane.getRowStride();
        byte[] ret = new byte[width * height];
        for (int row = 0; row < height; row++) {
            buffer.position(row * rowStride);
            buffer.get(ret, row * width, width);
        }
        return ret;
    }

    /**
     * 裁切原始数据
     * @param width  原始数据的宽度
     * @param height 原始数据的高度
     * @param rect   想要裁切的矩形
     * @return 裁切后的矩形 ，长度为rect.width*rect.height
     */
    public static byte[] cropRect(byte[] data, int width, int height, Rect rect) {
        // A null rect returns the input array itself, not a copy.
        if (rect == null) {
            return data;
        }

        int areaWidth = rect.width();
        int areaHeight = rect.height();
        // Example: width 640 and rect (10,20,110,70) start at 20*640+10 = 12810, then copy 50 rows
        // of 100 bytes, advancing 640 per source row.
        int originalMarkIndex = rect.top * width + rect.left;    //原数组标记

        byte[] ret = new byte[areaWidth * areaHeight];      //新数组标记
        int retMarkIndex = 0;

        for (int i = 0; i < areaHeight; i++) {        //从上到下

            System.arraycopy(data,originalMarkIndex,ret,retMarkIndex,areaWidth);    //复制一行

            originalMarkIndex += width;  //原数组指针移到下一行
            retMarkIndex += areaWidth;
        }
        return ret;
    }

    /**
     * 裁切原始数据
     * @param width  原始数据的宽度(对矩形区域进行裁切的）
     * @param rect   想要裁切的矩形
     */
    public static byte[] cropRectStride(byte[] data, int width, Rect rect) {
        // Same row-by-row copy as cropRect. Only the source row width (stride) is needed, since
        // the row count comes from the rect.
        if (rect == null) {
            return data;
        }

        int areaWidth = rect.width();
        int areaHeight = rect.height();
        int originalMarkIndex = rect.top * width + rect.left;    //原数组标记

        byte[] ret = new byte[areaWidth * areaHeight];      //新数组标记
        int retMarkIndex = 0;

        for (int i = 0; i < areaHeight; i++) {        //从上到下

            System.arraycopy(data, originalMarkIndex, ret, retMarkIndex, areaWidth);    //复制一行

            originalMarkIndex += width;  //原数组指针移到下一行
            retMarkIndex += areaWidth;
        }
        return ret;
    }

    /**
     * @param oriWidth   是像素点参数
     */
    public static byte[] cropSquare(byte[] data, int oriWidth, int desireEdge) {
        // Takes a top-left square whose edge is min(oriWidth, desireEdge). For oriWidth 640 and
        // desireEdge 480, it copies 480 bytes from offsets 0, 640, 1280 and so on. For oriWidth
        // 400, it copies a 400x400 square. The data needs at least that many rows.
        if (oriWidth > desireEdge) {
            byte[] ret = new byte[desireEdge * desireEdge];
            for (int i = 0, dataPosition = 0, retPosition = 0; i < desireEdge; i++, retPosition += desireEdge, dataPosition += oriWidth) {  //从上到下
                System.arraycopy(data, dataPosition, ret, retPosition, desireEdge);
            }
            return ret;
        } else {
            byte[] ret = new byte[oriWidth * oriWidth];
            for (int i = 0, dataPosition = 0, retPosition = 0; i < oriWidth; i++, retPosition += oriWidth, dataPosition += oriWidth) {  //从上到下
                System.arraycopy(data, dataPosition, ret, retPosition, oriWidth);
            }
            return ret;
        }
    }

    /**
     * 从原始数据中以中心（矩形）裁切数据,注意此方法width参数是像素点参数，而不是stride参数
     *
     * @param rect         rect传进来的必须是一个可以容纳desireWidth和desireHeight的矩形，否则感觉结果不是预期（传站出错无法）
     */
    public static byte[] centerCrop(byte[] data, int desireWidth, int desireHeight, Rect rect) {
        if (rect == null) {
            return data;
        }
        // The rect's height is read into oriWidth and its width into oriHeight. For a rect 480
        // wide and 640 tall, oriWidth = 640 and oriHeight = 480.
        int oriWidth = rect.height();   //遗留问题
        int oriHeight = rect.width();

        // This copies in the opposite direction to a crop. data is read as a packed block
        // desireWidth bytes wide, and its rows are written into a zero-filled oriHeight-wide
        // canvas at a centred offset. Example: with 640/480 and desire 300x200, startX = 240-150 =
        // 90 and startY = 320-100 = 220, so 200 rows of 300 bytes land from canvas row 220, column
        // 90. If the size check fails, data is returned unchanged.
        if (desireHeight <= oriWidth && desireWidth <= oriHeight) {
            int dataHalfHugeEdge = oriHeight / 2;
            int dataHalfShortEdge = oriWidth / 2;
            int desireHalfHugeEdge = desireHeight / 2;
            int desireHalfShortEdge = desireWidth / 2;

            int startXPostion = dataHalfHugeEdge - desireHalfShortEdge;
            int startYPostion = dataHalfShortEdge - desireHalfHugeEdge;
            byte[] ret = new byte[oriHeight * oriWidth];
            int mask = startYPostion * oriHeight + startXPostion;
            for (int i = 0, dataPosition = 0; i < desireHeight; i++, mask += oriHeight, dataPosition += desireWidth) {
                System.arraycopy(data, dataPosition, ret, mask, desireWidth);
            }
            return ret;
        }
        return data;
    }

    /**
     * 获取原始数据的中心区域（矩形）
     * @param oriWidth 原始宽度
     * @param oriHeight 原始高度
     * @param desireWidth 需要的宽度
     * @param desireHeight 需要的高度
     */
    public static Rect centerRect(int oriWidth, int oriHeight, int desireWidth, int desireHeight) {
        // If the source is smaller than the desired size in either direction, a rect of the
        // desired size at the origin is returned, so it can exceed the source.
        if (oriHeight < desireHeight || oriWidth < desireWidth) {
            return new Rect(0, 0, desireWidth, desireHeight);
        }
        // Integer halving floors odd sizes. Example: 1280x720 with desire 400x300 gives left
        // 640-200 = 440 and top 360-150 = 210, so the result is Rect(440,210,840,510).
        int dataHalfHugeEdge = oriWidth / 2;
        int dataHalfShortEdge = oriHeight / 2;
        int desireHalfHugeEdge = desireHeight / 2;
        int desireHalfShortEdge = desireWidth / 2;

        int left = dataHalfHugeEdge - desireHalfShortEdge;
        int top = dataHalfShortEdge - desireHalfHugeEdge;

        int right = left + desireWidth;
        int bottom = top + desireHeight;

        return new Rect(left, top, right, bottom);
    }

    /**
     * @param rect  要截取的区域
     * @param width  数据宽度，这里是像素点参数
     * @param height  数据高度,这里是像素点参数
     */
    public static byte[] cropByRect(Rect rect, int width, int height, byte[] data) {
        // Unlike cropRect, there is no null check here, so rect must be non-null.
        int rectWidth = rect.width();
        int rectHeight = rect.height();

        int startYPosition = rect.top;
        int startXPosition = rect.left;

        byte[] temp = new byte[rectWidth * rectHeight];

        int tempIndex = 0;
        int originalIndex = startYPosition * width + startXPosition;

        for (int i = 0; i < rectHeight; i++, tempIndex += rectWidth, originalIndex += width) {     //行循环
            System.arraycopy(data, originalIndex, temp, tempIndex, rectWidth);  //数据复制到临时rawdata
        }

        return temp;
    }

}
