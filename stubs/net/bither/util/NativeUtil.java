/*
 * Stand-in for net.bither.util.NativeUtil (a libjpeg wrapper), which no registry serves:
 * compresses the bitmap to JPEG at the given quality into the given file with Android's own
 * Bitmap.compress. The last flag (optimised Huffman coding) has no counterpart there.
 */
package net.bither.util;

import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.util.Log;

public class NativeUtil {
    public static void compressBitmap(Bitmap bitmap, int quality, String fileName, boolean optimize) {
        try (FileOutputStream out = new FileOutputStream(fileName)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            Log.e("NativeUtil", "compressBitmap " + fileName, e);
        }
    }
}
