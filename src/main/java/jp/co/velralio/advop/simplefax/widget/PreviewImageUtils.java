package jp.co.velralio.advop.simplefax.widget;

import android.graphics.Bitmap;

/**
 * ImageView display utility.<br>
 * In order to improve the speed on ImageView, a monochrome ARGB_8888 bitmap is assumed and processed.
 */
public class PreviewImageUtils {
  /** createScaledBitmap flag : area averaging */
  public static final int SCALE_AREA_AVARAGING = 1;

  /**
   * Generate a bitmap using the specified width and height by averaging pixel areas.
   * Return the original bitmap object if the specified size is the same as the original bitmap.
   *
   * @param bitmap bitmap
   * @param dstWidth Target width (pixels)
   * @param dstHeight Target height (pixels)
   * @param filter SCALE_AREA_AVARAGING
   * @return bitmap
   */
  public static Bitmap createScaledBitmap(Bitmap bitmap, int dstWidth, int dstHeight, int filter) {
    // When the sizes already match, the input object itself is returned, so the caller may get
    // back the same bitmap it passed in.
    Bitmap scaledBitmap = bitmap;
    // Generate a bitmap when the size is different.
    if ((bitmap.getWidth() != dstWidth) || (bitmap.getHeight() != dstHeight)) {
      // Create bitmap
      scaledBitmap = Bitmap.createBitmap(dstWidth, dstHeight, bitmap.getConfig());
      // Interpolate pixels
      copyScaledBitmapAreaAveraging(scaledBitmap, bitmap);
    }
    return scaledBitmap;
  }

  /**
   * Pixel interpolation<br>
   * Reduce the size of srcBitmap to the size of dstBitmap by interpolating pixels.<br>
   * This method assumes ARGB_8888 format.
   *
   * @param dstBitmap bitmap (ARGB_8888)
   * @param srcBitmap bitmap (ARGB_8888)
   */
  private static void copyScaledBitmapAreaAveraging(Bitmap dstBitmap, Bitmap srcBitmap) {
    int dstWidth = dstBitmap.getWidth();
    int dstHeight = dstBitmap.getHeight();
    int srcWidth = srcBitmap.getWidth();
    int srcHeight = srcBitmap.getHeight();
    int[] dstWorkPixel = new int[dstWidth];
    // Room for the largest group of source rows one destination row can span. Example: srcHeight
    // 10, dstHeight 3 gives spans 0-3, 3-6 and 6-10, so at most 4 rows, and 10 / 3 + 1 = 4.
    int[] srcWorkPixel = new int[srcWidth * ((srcHeight / dstHeight) + 1)];

    // Loop in the destination direction.(y)
    for (int yDst = 0, yDstNext, ySrc = 0, ySrcNext = 0, ySrcLen; yDst < dstHeight; yDst++, ySrc = ySrcNext) {
      // Find the next(destination) source image area.
      yDstNext = ((yDst + 1) * srcHeight / dstHeight);
      ySrcNext = yDstNext;
      ySrcLen = ySrcNext - ySrc;

      // Source image pixel acquisition (rows covered by this destination row)
      srcBitmap.getPixels(srcWorkPixel, 0, srcWidth, 0, ySrc, srcWidth, ySrcLen);

      // Loop in the destination direction.(x)
      for (int xDst = 0, xDstNext, xSrc = 0, xSrcNext = 0, xSrcLen; xDst < dstWidth; xDst++, xSrc = xSrcNext) {
        // Find the next(destination) source image area.
        xDstNext = ((xDst + 1) * srcWidth / dstWidth);
        xSrcNext = xDstNext;
        xSrcLen = xSrcNext - xSrc;
        int pixelSum = 0;

        // Pixel count
        int srcOffset = 0;
        for (int ySrcLoop = ySrc; ySrcLoop < ySrcNext; ySrcLoop++, srcOffset += srcWidth) {
          for (int xSrcLoop = xSrc + srcOffset; xSrcLoop < (xSrcNext + srcOffset); xSrcLoop++) {
            int p = srcWorkPixel[xSrcLoop];
            // Only green is summed because the image is assumed monochrome, with R = G = B.
            pixelSum += p & 0x0000ff00; // Green gradation. (0 - 0xff00 / 0x100 = 0 - 0xff)
          }
        }
        int onePixel = 0xff000000; // colorType : ARGB_8888
        // Example: four pixels with green 0x80 sum to 0x20000. That becomes 0x200 after this line
        // and 0x80 after averaging.
        pixelSum /= 0x100; // 0xff00 -> 0x00ff
        pixelSum /= (xSrcLen * ySrcLen); // Average calculation
        // The grey value is copied into R, G and B, with alpha set fully opaque.
        onePixel |= (pixelSum << 16) | (pixelSum << 8) | pixelSum;

        dstWorkPixel[xDst] = onePixel;
      }
      dstBitmap.setPixels(dstWorkPixel, 0, dstWidth, 0, yDst, dstWidth, 1);
    }
  }
}
