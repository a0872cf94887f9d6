package org.codechimp.qrwear.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/**
 * Draws an item's data as a barcode bitmap with ZXing.
 */
public class BarcodeUtils {

	private static final String TAG = "BarcodeUtils";

	public enum Device { wear, mobile }

	/**
	 * The context is not needed to draw; the constructor keeps the callers' form.
	 */
	public BarcodeUtils(Context context) {
	}

	public Bitmap generateBitmap(String data, String type, int size, Device device) {
		return generateBitmap(data, type, size, device, false);
	}

	/**
	 * Two-dimensional codes come back size x size, linear ones and PDF 417 wider than high.
	 * On a watch with an obstruction the bottom eighth is left blank. Returns null when the
	 * format cannot encode the data.
	 */
	public Bitmap generateBitmap(String data, String type, int size, Device device, boolean obstructionAvailable) {
		if (data == null || data.isEmpty())
			return null;

		BarcodeFormat format = getFormat(type);
		boolean square = format == BarcodeFormat.QR_CODE || format == BarcodeFormat.AZTEC
				|| format == BarcodeFormat.DATA_MATRIX;

		Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
		// Latin-1 is ZXing's default; anything beyond it goes as UTF-8
		if (!StandardCharsets.ISO_8859_1.newEncoder().canEncode(data))
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		if (format == BarcodeFormat.DATA_MATRIX)
			hints.put(EncodeHintType.DATA_MATRIX_SHAPE, SymbolShapeHint.FORCE_SQUARE);

		int inset = (device == Device.wear && obstructionAvailable) ? size / 8 : 0;
		int width = square ? size - inset : size;
		int height = (square ? size : size / 2) - inset;

		BitMatrix matrix;
		try {
			matrix = new MultiFormatWriter().encode(data, format, width, height, hints);
		} catch (WriterException | IllegalArgumentException e) {
			Log.e(TAG, "Cannot encode as " + format + ": " + e.getMessage());
			return null;
		}

		// The code is centred in the area above the inset
		int codeWidth = matrix.getWidth();
		int codeHeight = matrix.getHeight();
		int outWidth = Math.max(codeWidth, size);
		int outHeight = codeHeight + inset;
		if (square) {
			outWidth = Math.max(outWidth, outHeight);
			outHeight = outWidth;
		}
		int left = (outWidth - codeWidth) / 2;
		int top = (outHeight - inset - codeHeight) / 2;

		int[] pixels = new int[outWidth * outHeight];
		Arrays.fill(pixels, Color.WHITE);
		for (int y = 0; y < codeHeight; y++) {
			int offset = (top + y) * outWidth + left;
			for (int x = 0; x < codeWidth; x++) {
				if (matrix.get(x, y))
					pixels[offset + x] = Color.BLACK;
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, outWidth, 0, 0, outWidth, outHeight);
		return bitmap;
	}

	/**
	 * Matches the stored type the way ItemHelper does; every type that is not a barcode format
	 * of its own is a QR code.
	 */
	private static BarcodeFormat getFormat(String itemType) {
		ItemTypes type = ItemTypes.QR;
		try {
			type = ItemTypes.valueOf(itemType.toUpperCase(Locale.US).replaceAll("\\s+", ""));
		} catch (Exception ex) {
			Log.e(TAG, String.format("Unknown type %s", itemType));
		}

		switch (type) {
			case AZTEC:
				return BarcodeFormat.AZTEC;
			case DATAMATRIX:
				return BarcodeFormat.DATA_MATRIX;
			case PDF417:
			case PDF417LONG:
				return BarcodeFormat.PDF_417;
			case UPCABARCODEUS:
				return BarcodeFormat.UPC_A;
			case EAN13BARCODEEU:
				return BarcodeFormat.EAN_13;
			case CODE128BARCODE:
				return BarcodeFormat.CODE_128;
			case CODE39BARCODE:
				return BarcodeFormat.CODE_39;
			case CODABAR:
				return BarcodeFormat.CODABAR;
			case ITFBARCODE:
				return BarcodeFormat.ITF;
			default:
				return BarcodeFormat.QR_CODE;
		}
	}
}
