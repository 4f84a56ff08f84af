/*
 * Turns a raw camera frame into a grayscale JPEG file. The luminance bytes are wrapped in a ZXing
 * source covering the whole frame and rendered as a thumbnail pixel array. That array becomes an
 * ARGB bitmap, which is compressed at quality 100 into a file made by FileUtil.
 */
package com.priberio.decode.decode.image;

import android.graphics.Bitmap;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.priberio.decode.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapSaver {

	private static final String logTag = FileUtil.class.getSimpleName();

	public static void saveBitmap(byte[] data, int width, int height, String path, String fileName) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				width, height, 0, 0,
				width, height, false);

		// The bitmap takes its size from getThumbnailWidth/Height, not from the width and height
		// passed in, because the rendered thumbnail has its own dimensions.
		int[] pixels = source.renderThumbnail();
		int pixWidth = source.getThumbnailWidth();
		int pixHeight = source.getThumbnailHeight();
		Bitmap bitmap = Bitmap.createBitmap(pixels, 0, pixWidth,
				pixWidth, pixHeight, Bitmap.Config.ARGB_8888);
		FileOutputStream out = null;
		try {
			// The ".jpg" suffix is appended here, so callers pass a bare name.
			File file = FileUtil.createFile(path,fileName + ".jpg");
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (out != null) try { out.close(); } catch (Exception closing) { closing.printStackTrace(); }
		}
	}

}
