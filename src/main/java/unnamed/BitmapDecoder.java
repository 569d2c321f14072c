/*
 * Decodes bitmaps from files, byte arrays and Base64 strings, shrinking large images to limit
 * memory. The sampled decoders run two passes: a bounds-only decode that fills in the image size,
 * then a full decode using the factor from calculateInSampleSize. Requested sizes are capped at
 * 500x500 by MAX_WIDTH and MAX_HEIGHT.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class BitmapDecoder {

	private final static int MAX_WIDTH = 500;
	private final static int MAX_HEIGHT = 500;

	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// The request is clamped, so asking for 1000x800 is treated as 500x500.
		reqWidth = reqWidth < MAX_WIDTH ? reqWidth : MAX_WIDTH;
		reqHeight = reqHeight < MAX_HEIGHT ? reqHeight : MAX_HEIGHT;

		// Example with a 500x500 request: a 2000x1200 image gives ratios round(2.4)=2 and
		// round(4.0)=4, and the smaller, 2, is used. A 600x550 image gives 1 and 1, which is
		// raised to 2, so any oversized image is at least halved.
		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// Choose the smallest ratio as inSampleSize value, at least 2
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
			if (inSampleSize <= 1)
				inSampleSize = 2;
		}

		return inSampleSize;
	}

	public static Bitmap decodeSampledFile(String path, int reqWidth,
			int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, no pixels are allocated; only outWidth and outHeight are
		// filled in.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Uses the maximum size as the request, so the result is sampled toward 500x500.
	 */
	public static Bitmap decodeBytes(byte[] data) {
		return decodeSampledBytes(data, MAX_WIDTH, MAX_HEIGHT);
	}

	public static Bitmap decodeSampledBytes(byte[] data, int reqWidth,
			int reqHeigth) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// data must not be null, since data.length is read.
		BitmapFactory.decodeByteArray(data, 0, data.length, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeigth);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
	
	/**
	 * Decodes at full size with no sampling; bad Base64 makes Base64.decode throw, which is
	 * caught, and null is returned.
	 */
	public static Bitmap decodeBase64Bitmap(String base64) {
		Bitmap bitmap = null;
		try {
			byte[] imageBytes = Base64.decode(base64, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(imageBytes, 0,
					imageBytes.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Same as decodeBase64Bitmap but sampled, returning null when decoding fails.
	 */
	public static Bitmap decodeBase64Sampled(String base64, int reqWidth,
			int reqHeigth) {
		Bitmap bitmap = null;
		try {
			byte[] imageBytes = Base64.decode(base64, Base64.DEFAULT);
			bitmap = decodeSampledBytes(imageBytes, reqWidth, reqHeigth);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
