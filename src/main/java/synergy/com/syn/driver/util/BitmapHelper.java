/*
 * Decodes the app's launcher icon into a bitmap on construction and computes how strongly a large
 * image should be downsampled when it is decoded.
 */
package synergy.com.syn.driver.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import synergy.com.syn.driver.R;

public class BitmapHelper {
    public Bitmap iconBitmap;
    private Context context;

    public BitmapHelper(Context context) {
        this.context = context;

        iconBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.mipmap.ic_launcher);
    }

    /**
     * options must already hold the source size in outWidth and outHeight. The smaller of the
     * rounded height and width ratios is taken, then raised until the pixel count is at most twice
     * the requested area. Example: a 4000x3000 image with a 1000x1000 limit gives ratios 3 and 4,
     * so 3, and 12,000,000 / 9 is under 2,000,000, so 3 is returned.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int maxImageWidth, int maxImageHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > maxImageHeight || width > maxImageWidth) {
            inSampleSize = Math.round((float) height / (float) maxImageHeight);
            final int widthRatio = Math.round((float) width / (float) maxImageWidth);
            inSampleSize = inSampleSize < widthRatio ? inSampleSize : widthRatio;
        }
        final float totalPixels = width * height;
        final float totalReqPixelsCap = maxImageWidth * maxImageHeight * 2;
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }
        return inSampleSize;
    }
}
