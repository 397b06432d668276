/*
 * Makes a bitmap, supplied by the caller through the public bitmap field, exactly fill a target
 * box. It scales the image to cover the box, cuts out the centre, and then wraps the result as a
 * Drawable using the activity's resources. fitToSize and resizeBitmap replace bitmap in place, so
 * getDrawable returns whatever the last step produced.
 */
package app.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import app.log.ErrorLogger;

public final class ImageResizer {

    public Activity activity = null;
    public Bitmap bitmap = null;
    public Bitmap cachedBitmap = null;

    public ImageResizer(Activity parentActivity) {
        activity = parentActivity;
    }

    private void resizeBitmap(int targetWidth, int targetHeight) {
        try {
            if (bitmap != null) {
                int originalWidth = bitmap.getWidth();
                int originalHeight = bitmap.getHeight();

                Matrix matrix = new Matrix();
                // Separate x and y factors keep the aspect ratio only when the caller passes
                // proportional sizes; on OutOfMemoryError bitmap stays as it was.
                matrix.postScale((float) targetWidth / originalWidth, (float) targetHeight / originalHeight);
                try {
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, originalWidth, originalHeight, matrix, true);
                } catch (OutOfMemoryError e) {
                    ErrorLogger.logSendError("Error_MyLibG_MLG_Img:redimImgAlt 1", Log.getStackTraceString(e));
                }
            }
        } catch (Exception e) {
        }
    }

    public final Drawable getDrawable() {
        try {
            return new BitmapDrawable(activity.getResources(), bitmap);
        } catch (OutOfMemoryError e) {
            ErrorLogger.logSendError("Error_MyLibG_MLG_Img:getImgDrawable", Log.getStackTraceString(e));
            return null;
        }
    }

    // Scales the bitmap to cover the target box, crops the centre and returns maxWidth as a percentage of the original width.
    public final int fitToSize(int maxWidth, int maxHeight) {
        try {
            int origWidth = bitmap.getWidth();
            int origHeight = bitmap.getHeight();
            int newWidth, newHeight;

            // Portrait or square: scale to the target width first, and fall back to the target
            // height when that leaves the image too short. E.g. 400x800 into 200x300 gives
            // 200x400.
            if (origWidth <= origHeight) {
                newHeight = (maxWidth * origHeight) / origWidth;
                if (newHeight >= maxHeight) {
                    newWidth = maxWidth;
                    resizeBitmap(newWidth, newHeight);
                } else {
                    newWidth = (maxHeight * origWidth) / origHeight;
                    newHeight = maxHeight;
                    resizeBitmap(newWidth, newHeight);
                }
            } else {
                // Landscape: scale to the target height unless that leaves the image too narrow.
                // E.g. 800x400 into 300x200 gives 400x200.
                newWidth = (maxHeight * origWidth) / origHeight;
                if (newWidth < maxWidth) {
                    newWidth = maxWidth;
                    newHeight = (maxWidth * origHeight) / origWidth;
                    resizeBitmap(newWidth, newHeight);
                } else {
                    newHeight = maxHeight;
                    resizeBitmap(newWidth, newHeight);
                }
            }

            int resizedWidth = bitmap.getWidth();
            int resizedHeight = bitmap.getHeight();
            int startX = 0;
            // Offsets centre the crop; cropping 200x400 to 200x300 starts at y = 50.
            if (resizedWidth > maxWidth) {
                startX = (resizedWidth - maxWidth) / 2;
            }

            int startY = 0;
            if (resizedHeight > maxHeight) {
                startY = (resizedHeight - maxHeight) / 2;
            }

            bitmap = Bitmap.createBitmap(bitmap, startX, startY, maxWidth, maxHeight);
            // Integer percentage of the original width: 200 of 400 gives 50, and 300 of 800 gives
            // 37. A null bitmap or a failed crop is logged and 100 is returned.
            return (maxWidth * 100) / origWidth;
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_MyLibG_MLG_Img:ObtImgRedimObt", Log.getStackTraceString(e));
        }
        return 100;
    }
}
