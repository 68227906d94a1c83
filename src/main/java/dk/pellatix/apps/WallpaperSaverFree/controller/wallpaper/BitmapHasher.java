package dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.util.Arrays;

public class BitmapHasher {

    /**
     * Computes an approximately unique hash for the provided bitmap by scaling it down and then
     * generating a hash on the int array representation of the scaled bitmap.
     * Returns null if the bitmap is recycled.
     */
    public static String computeHash(Bitmap fullSize) {
        // The width is scaled to 100 and the same factor is applied to the height. For example, a
        // 1000x2000 source becomes 100x200, which is 20,000 ints to hash.
        Bitmap scaledBitmap = scaleBitmap(fullSize, 100, 100);
        if (scaledBitmap != null) {
            int w = scaledBitmap.getWidth(), h = scaledBitmap.getHeight();
            int[] pix = new int[w * h];
            scaledBitmap.getPixels(pix, 0, w, 0, 0, w, h);
            // Only the scaled copy is recycled once its pixels are read. The caller's bitmap is
            // left as it was.
            scaledBitmap.recycle();
            // The hash is taken from the string form of the pixel array, so equal pixel arrays
            // always give the same result.
            return "" + Math.abs(Arrays.toString(pix).hashCode());
        }
        return null;
    }

    /**
     * Returns null when the source is already recycled.
     */
    private static Bitmap scaleBitmap(Bitmap source, int reqHeight, int reqWidth) {
        int width = source.getWidth();
        int height = source.getHeight();

        float scaleX = (float) reqWidth / width;

        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleX, scaleX);

        // "RECREATE" THE NEW BITMAP
        if (!source.isRecycled()) {
            return Bitmap.createBitmap(source, 0, 0, width, height, matrix, false);
        } else {
            return null;
        }
    }
}
