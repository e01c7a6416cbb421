/*
 * Encodes text as a QR code with zxing and copies the module matrix into a black-and-white ARGB
 * bitmap.
 */
package net.quatenex.szxy.nx.android.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码图片生成（zxing）
 */
public abstract class QRCodeImageUtils {

	private static final int QR_SIZE = 400;

	/** A QR_SIZE x QR_SIZE black-on-white QR code of content (UTF-8); null when it cannot be made. */
	public static Bitmap createQRImage(String content) {
		// Empty content returns null before zxing is called.
		if (content == null || content.length() == 0) {
			return null;
		}
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// MARGIN sets the white quiet zone to one module instead of zxing's default, wider border.
		hints.put(EncodeHintType.MARGIN, 1);
		try {
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
			// The size is read back from the matrix, not taken from QR_SIZE, because the writer
			// can return a larger matrix when the code does not fit.
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// The pixels are stored row by row, so in a 400-wide image, x 3 and y 2 land
					// at index 2 * 400 + 3 = 803.
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			LogUtils.error("生成二维码失败", e);
			return null;
		}
	}
}
