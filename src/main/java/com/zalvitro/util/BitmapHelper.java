/*
 * Loads an image from a URI, downsampled for a width×height box, and rotates it upright from EXIF
 * data for file URIs. It then fits the image to the box. Bounds are read first without decoding
 * pixels to choose a sample size, and the image is decoded a second time at that size. Landscape
 * images are letterboxed onto a box-sized canvas filled with color. Portrait and square images are
 * only scaled to the box height.
 */
package com.zalvitro.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class BitmapHelper {

	private BitmapHelper() {}

	public static Bitmap getScaledImage(ContentResolver contentResolver, Uri uri, int width, int height, int color) throws IOException {
		// Get the dimensions of the bitmap
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels. It consumes
		// the stream, so a fresh stream is opened for the real decode.
		bmOptions.inJustDecodeBounds = true;

		InputStream in = contentResolver.openInputStream(uri);
		try {
			BitmapFactory.decodeStream(in, null, bmOptions);
		} finally {
			if (in != null) in.close();
		}
		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;

		// Determine how much to scale down the image
		int scaleFactor = Math.max(photoW / width, photoH / height);

		// Decode the image file into a Bitmap sized to fill the view
		bmOptions.inJustDecodeBounds = false;
		// Integer division: a 2000×1500 photo into 640×640 gives max(3, 2) = 3. A photo smaller
		// than the box gives 0, which the decoder treats as no scaling. A width or height of 0
		// would throw ArithmeticException when the scale factor is computed.
		bmOptions.inSampleSize = scaleFactor;
		bmOptions.inPurgeable = true;

		in = contentResolver.openInputStream(uri);
		Bitmap b;
		try {
			b = BitmapFactory.decodeStream(in, null, bmOptions);
		} finally {
			if (in != null) in.close();
		}
		// Rotation comes before the ratio is computed, so the landscape and portrait choice uses
		// the upright image.
		b = updateExif(uri, b);
		Bitmap newB;
		float ratio = (float) b.getWidth() / b.getHeight();
		// Example: an 800×600 image into 640×640 has ratio 1.333, so r is 640×480. The canvas is
		// shifted by (0, 80), leaving bands of color above and below.
		if (b.getWidth() > b.getHeight()) {
			Rect r = new Rect(0, 0, width, (int) (width / ratio));
			newB = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			Paint p = new Paint();
			p.setFilterBitmap(true);
			Canvas c = new Canvas(newB);
			c.drawColor(color);
			c.translate((width - r.width()) / 2, (height - r.height()) / 2);
			c.drawBitmap(b, null, r, p);
		} else {
			// Height is matched exactly and width follows the ratio, so 600×800 into 640 high
			// gives 480×640. There is no padding, so the result can be narrower than the box.
			newB = Bitmap.createScaledBitmap(b, (int) (height * ratio), height, true);
		}
		return newB;
	}

	private static Bitmap updateExif(Uri uri, Bitmap b) throws IOException {
		Bitmap newB = b;
		// Only file URIs give a path ExifInterface can open; other schemes keep the decoded
		// orientation.
		if ("file".equals(uri.getScheme())) {
			ExifInterface exif = new ExifInterface(uri.getPath());
			// Orientations other than the three rotations, including flips and undefined, return
			// the bitmap unchanged.
			int o = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			switch (o) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				newB = rotate(b, 90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				newB = rotate(b, 180);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				newB = rotate(b, 270);
				break;
			}
		}
		return newB;
	}

	private static Bitmap rotate(Bitmap b, float angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// Returns a new filtered bitmap; the input bitmap is left as it is.
		return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
	}

}
