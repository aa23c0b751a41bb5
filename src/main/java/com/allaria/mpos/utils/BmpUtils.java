/*
 * Static helpers that scale a bitmap, save it as JPEG, capture a view's drawing, turn it
 * grayscale, and write it by hand as a 1-bit or 24-bit BMP file. The two BMP writers each build a
 * header through writeWord, writeDword and writeLong, which all emit little-endian bytes. They
 * then fill one byte array with rows from the bottom up and write it in a single call. No state is
 * shared between calls. Each stream is closed explicitly and again through closeQuietly in a
 * finally block.
 */
package com.allaria.mpos.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BmpUtils {


  /**
   * Scales the bitmap to the given size and recycles the original unless it is returned.
   */
  public static Bitmap resizeImage(Bitmap oldbmp, int width, int height) {
    int oldW = oldbmp.getWidth();
    int oldH = oldbmp.getHeight();

    // The float cast is needed because int division would give 0 for any shrink. For example,
    // 200x100 scaled to 100x100 gives scaleW 0.5 and scaleH 1.0, so width and height can scale by
    // different amounts.
    float scaleW = ((float) width) / oldW;
    float scaleH = ((float) height) / oldH;
    Matrix matrix = new Matrix();
    matrix.postScale(scaleW, scaleH);

    Bitmap bm = Bitmap.createBitmap(oldbmp, 0, 0, oldW, oldH, matrix, true);
    // createBitmap can return the source object itself when nothing changes, such as at the same
    // size, so recycling it then would destroy the result.
    if (bm != oldbmp) {
      oldbmp.recycle();
    }

    return bm;
  }

  /**
   * Saves the bitmap as JPEG to path + bitName when external storage is mounted.
   */
  public static void saveToSD(Bitmap mbitmap, String path, String bitName, int compress)
      throws IOException {
    // When storage is not mounted, the method returns without writing anything and without
    // throwing.
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      File dir = new File(path);
      if (!dir.exists()) {
        // mkdir creates only the last directory level. path must end with a separator, because the
        // file name is joined to it directly below.
        dir.mkdir();
      }
      File file = new File(path + bitName);
      if (!file.exists()) {
        file.createNewFile();
      }
      FileOutputStream fout = null;
      try {
        fout = new FileOutputStream(file);
        if (null != fout) {
          // compress is the JPEG quality, from 0 to 100.
          mbitmap.compress(Bitmap.CompressFormat.JPEG, compress, fout);
          fout.flush();
          fout.close();
        }
      } catch (FileNotFoundException e) {
        e.printStackTrace();
        throw e;
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      } finally {
        // Both catch blocks print the error and rethrow it. The close here then runs on an already
        // closed stream, which does nothing.
        closeQuietly(fout);
      }
    }
  }
  
  public static Bitmap getViewBitmap(View v) {
      // Dropping focus and pressed state makes the capture show the view without those highlights.
      v.clearFocus();
      v.setPressed(false);

              
      // The old cache settings are kept so both exit paths can restore them.
      boolean willNotCache = v.willNotCacheDrawing();
      v.setWillNotCacheDrawing(false);

                   
      int color = v.getDrawingCacheBackgroundColor();
      v.setDrawingCacheBackgroundColor(0);

      // A cache built earlier over a nonzero background is thrown away so that it is rebuilt over
      // the transparent background set just above.
      if (color != 0) {
          v.destroyDrawingCache();
      }
      v.buildDrawingCache();
      Bitmap cacheBitmap = v.getDrawingCache();
      if(cacheBitmap == null)
      {
          v.setWillNotCacheDrawing(willNotCache);
          v.setDrawingCacheBackgroundColor(color);
          return null;
      }

      // The copy is required because the cache bitmap is destroyed on the next line.
      Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

      // Restore the view
      v.destroyDrawingCache();
      v.setWillNotCacheDrawing(willNotCache);
      v.setDrawingCacheBackgroundColor(color);

      return bitmap;
  }
  
  /**
   * Converts the bitmap to grayscale using luminance weights.
   */
  public static Bitmap convertToBlackWhite(Bitmap img) {
	    int width = img.getWidth();
	    int height = img.getHeight();

	    int[] pixels = new int[width * height];
	    img.getPixels(pixels, 0, width, 0, 0, width, height);

	    // Every output pixel is fully opaque, whatever its source alpha was.
	    int alpha = 0xFF << 24;
	    for (int i = 0; i < height; i++) {
	        for (int j = 0; j < width; j++) {
	            int pixel = pixels[width * i + j];

	            int r = (pixel & 0x00FF0000) >> 16;
	            int g = (pixel & 0x0000FF00) >> 8;
	            int b = pixel & 0x000000FF;

	            // The right side is evaluated with the original channels before any assignment.
	            // For example, r=200, g=100, b=50 gives 59 + 60 + 5.5 = 124.5, truncated to 124.
	            r = g = b = (int) (0.59 * g + 0.30 * r + 0.11 * b);

	            pixels[width * i + j] = alpha | (r << 16) | (g << 8) | b;
	        }
	    }

	    // RGB_565 keeps 5 bits for red and blue and 6 for green, so gray levels lose precision and
	    // alpha is dropped.
	    Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
	    result.setPixels(pixels, 0, width, 0, 0, width, height);

	    return ThumbnailUtils.extractThumbnail(result, width, height);

	}
  
  /**
   * Saves the bitmap as a 1-bit monochrome BMP; pure white pixels set their bit.
   */
  public static void saveBmp(Bitmap bitmap, String path) {
      if (bitmap == null) {
          return;
      }
      int w = bitmap.getWidth();
      int h = bitmap.getHeight();
      // Bytes per row at 1 bit per pixel, rounded up to a multiple of 4. For example, w=33 gives
      // (64)/32*4 = 8 bytes.
      int nw = (w + 31) / 32 * 4;
      int n = 0;
      FileOutputStream dos = null;
      try {
          // n stays 0, so the pixel data is exactly nw bytes per row times h rows. This matches
          // amountlong below.
          int len = (nw + n) * h;
          File file = new File(path);
          if (file.exists()) {
              file.delete();
          }
          file.getParentFile().mkdirs();
          file.createNewFile();
          dos = new FileOutputStream(path);
          // file header "BM"
          writeWord(dos, 19778);
          // file length
          writeDword(dos, len + 62);
          // reserved
          writeWord(dos, 0);
          writeWord(dos, 0);
          // offset of the pixel data
          writeDword(dos, 62);
          long widthlong = w;
          long heightlong = h;
          // image size for 1 bit per pixel, rows padded to 4 bytes
          long amountlong = (1 * widthlong + 31) / 32 * 4 * heightlong;
          // len of info header
          writeDword(dos, 40);
          // width
          writeLong(dos, widthlong);
          // height
          writeLong(dos, heightlong);
          // planes
          writeWord(dos, 1);
          // bits per pixel
          writeWord(dos, 1);
          // no compression
          writeDword(dos, 0);
          // amount
          writeDword(dos, amountlong);
          // resolution and color counts, all 0
          writeLong(dos, 0);
          writeLong(dos, 0);
          writeDword(dos, 0);
          writeDword(dos, 0);
          // palette: black, white
          writeLong(dos, 0);
          // Palette index 0 is black and index 1 is white (0x00FFFFFF), so a set bit means white.
          writeLong(dos, 16777215);
          
          byte[] imgData = new byte[len];
          int nextStart = nw + n;
          // BMP stores rows from the bottom up, so source row 0 fills the last output row.
          int p = h - 1;
          for (int j = 0; j < h; j++) {
              int offset = 0;
              int index = 0;
              for (int i = 0; i < w; i++) {
                  int pix = bitmap.getPixel(i, j);
                  // Pixels are packed with the most significant bit first. For example, pixel i=10
                  // lands in byte 1 with mask 0x80>>2 = 0x20.
                  if (offset >= 8) {
                      offset = 0;
                      index++;
                  }
                  // Only exactly opaque pure white sets a bit. Near-white or translucent pixels
                  // stay at index 0, which is black.
                  if (pix == 0xFFFFFFFF) {
                      int k = 0x80;
                      k = k>>offset;
                      imgData[p * nextStart + index] |=  k;
                  }
                  offset++;
              }
              p--;
          }
          dos.write(imgData);
          dos.flush();
          dos.close();
          LogUtil.i("FILE length", file.length());
      } catch (FileNotFoundException e) {
          e.printStackTrace();
      } catch (IOException e) {
          e.printStackTrace();
      } finally {
          closeQuietly(dos);
      }
  }

  /**
   * 保存图片为BMP格式
   */
  public static void saveBmp24(Bitmap image, String outPath) {
    // A null image writes nothing.
    if (image != null) {
      int bitCount = 24;
      int width = image.getWidth();
      int height = image.getHeight();

      int w = width * bitCount / 8;
      int n = width % 4;

      FileOutputStream dos = null;
      try {
        // The header is 14 bytes of file header plus a 40-byte info header, with no palette.
        int l = (w + n) * height;
        int wordlen = 54;
        File file = new File(outPath);
        if (!file.exists()) {
          file.createNewFile();
        }
        dos = new FileOutputStream(outPath);
        // file header "BM"
        writeWord(dos, 19778);
        // file length
        writeDword(dos, l + wordlen);
        writeWord(dos, 0);
        writeWord(dos, 0);
        writeDword(dos, 54);
        writeDword(dos, 40);
        writeLong(dos, width);
        writeLong(dos, height);
        writeWord(dos, 1);
        writeWord(dos, 24);
        writeDword(dos, 0);
        // An image size of 0 is allowed with no compression. The reader then derives the size from
        // width, height and bit count.
        writeDword(dos, 0);
        writeLong(dos, 0);
        writeLong(dos, 0);
        writeDword(dos, 0);
        writeDword(dos, 0);

        byte[] imgData = new byte[l];
        // Row stride is width*3 plus width%4, which always lands on a multiple of 4. For example,
        // width 5 gives 15 + 1 = 16 bytes, with one zero padding byte.
        int nextStart = width * bitCount / 8 + width % 4;
        int p = height - 1;
        for (int j = 0; j < height; j++) {
          int offset = 0;
          for (int i = 0; i < width; i++) {
            int pix = image.getPixel(i, j);

            // BMP orders channels as blue, green, red. Alpha is dropped.
            imgData[p * nextStart + offset] = (byte) Color.blue(pix);
            imgData[p * nextStart + offset + 1] = (byte) Color.green(pix);
            imgData[p * nextStart + offset + 2] = (byte) Color.red(pix);

            offset += 3;
          }
          p--;
        }

        dos.write(imgData);
        dos.flush();
        dos.close();
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        closeQuietly(dos);
      }

    }

  }

  /**
   * 写入一个word
   */
  protected static void writeWord(FileOutputStream dos, int data) throws IOException {
    // Little-endian, low byte first. For example, 62 is written as 3E 00.
    byte[] wordlenByte = new byte[2];
    wordlenByte[0] = (byte) data;
    wordlenByte[1] = (byte) (data >> 8);
    dos.write(wordlenByte);
  }

  /**
   * 写一个双字
   */
  protected static void writeDword(FileOutputStream dos, long wordlen2) throws IOException {
    // Writes the low 32 bits little-endian and drops higher bits. writeLong below produces the
    // same bytes.
    byte[] wordlenByte = new byte[4];
    wordlenByte[0] = (byte) wordlen2;
    wordlenByte[1] = (byte) (wordlen2 >> 8);
    wordlenByte[2] = (byte) (wordlen2 >> 16);
    wordlenByte[3] = (byte) (wordlen2 >> 24);
    dos.write(wordlenByte);
  }

  /**
   * 写入一个长型
   */
  protected static void writeLong(FileOutputStream dos, long heightlong) throws IOException {
    byte[] heightByte = new byte[4];
    heightByte[0] = (byte) heightlong;
    heightByte[1] = (byte) (heightlong >> 8);
    heightByte[2] = (byte) (heightlong >> 16);
    heightByte[3] = (byte) (heightlong >> 24);
    dos.write(heightByte);
  }

  private static void closeQuietly(FileOutputStream out) {
    // A null stream is ignored. A close failure is printed instead of thrown, so it cannot hide an
    // exception already in flight.
    if (out != null) {
      try {
        out.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
}
