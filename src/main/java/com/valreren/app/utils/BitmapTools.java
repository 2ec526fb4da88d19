/*
 * Static bitmap helpers: RenderScript blurring, choosing a power-of-two sample size and decoding
 * from a URL, shrinking a content URI to a pixel budget, cropping to a centred square, rotating,
 * and writing a JPEG to a temp file for a share intent. The decode helpers first read only the
 * bounds with inJustDecodeBounds, then decode again with a sample size, so each opens its source
 * twice. No method keeps state between calls.
 */
package com.valreren.app.utils;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class BitmapTools {
    /**
     * 1.2 million pixels, the pixel count that photos are commonly scaled down to.
     */
    private static final double MAX_BITMAP_SIZE = 1.2 * 1000 * 1000; // max pixel count

    /**
     * Blurs the given bitmap and recycles the original.
     *
     * @param context any context
     * @param bitmap the bitmap to blur
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Bitmap blurBitmap(Context context, Bitmap bitmap) {

        //Let's create the bitmap to output
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        //Create the renderscript stuff
        RenderScript rs = RenderScript.create(context.getApplicationContext());
        // U8_4 is four unsigned bytes per pixel, which matches the ARGB_8888 output bitmap.
        ScriptIntrinsicBlur intrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        //Create the input and output allocations
        Allocation inA = Allocation.createFromBitmap(rs, bitmap);
        Allocation outA = Allocation.createFromBitmap(rs, out);

        //Set blur radius (maximum 25.0)
        intrinsicBlur.setRadius(25.0f);

        //Set input for blur
        intrinsicBlur.setInput(inA);

        //Perform the blur and copy the output to the output bitmap
        intrinsicBlur.forEach(outA);
        // forEach writes into the allocation, not into the bitmap, so the copy is what puts the
        // blurred pixels into out.
        outA.copyTo(out);

        //Recycle the original bitmap
        bitmap.recycle();

        //Destroy renderscript stuff
        rs.destroy();

        return out;
    }

    /**
     * options must already hold outWidth and outHeight from a bounds-only decode. Example with a
     * 4000x3000 image and a 500x500 request: the halves are 2000x1500, then 1500>500 gives 2,
     * 750>500 gives 4, and 375 is not >500, so the result is 4. That decodes to 1000x750, which
     * still covers the request.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image that already fits inside the request keeps a sample size of 1.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromUrl(String url, int reqWidth, int reqHeight) throws IOException {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        URL imgURL = new URL(url);
        // The bounds pass uses up its stream, so the URL is opened and fetched a second time for
        // the real decode. That decode returns null if the data cannot be decoded.
        try (InputStream boundsInput = imgURL.openConnection().getInputStream()) {
            BitmapFactory.decodeStream(boundsInput, null, options);
        }

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        try (InputStream input = imgURL.openConnection().getInputStream()) {
            return BitmapFactory.decodeStream(input, null, options);
        }
    }

    public static Intent generateShareIntent(Context context, Bitmap bitmap, String fileName, String extraText) {
        Intent share = new Intent(Intent.ACTION_SEND);
        // A null bitmap gives back a bare ACTION_SEND intent with no type, stream or text.
        if (bitmap != null) {
            share.setType("image/jpeg");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

            // Remove last files
            File tempDir = context.getExternalFilesDir("tmp");
            if (tempDir.exists() && tempDir.isDirectory()) {
                tempDir.delete();
            }

            tempDir.mkdirs();
            // The file is tmp/<fileName>.jpg in the external files dir, and any earlier file with
            // the same name is replaced.
            String filePath = tempDir + File.separator + fileName + ".jpg";
            File f = new File(filePath);

            if (f.exists()) {
                f.delete();
            }

            // A write failure is only logged, and the intent still gets the URI of the file.
            try {
                f.createNewFile();
                FileOutputStream fo = new FileOutputStream(f);
                fo.write(bytes.toByteArray());
                fo.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The authority, package name plus ".provider", must match a FileProvider declared for
            // a path that covers this directory.
            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".provider", f));

            share.putExtra(Intent.EXTRA_TEXT, extraText);
        }
        return share;
    }

    /**
     * Finds the smallest integer scale where pixels / scale² ≤ maxSize. Example: a 4000x3000 image
     * (12,000,000 px) with maxSize 1,200,000 gives 12M, 3M and 1.33M for scales 1, 2 and 3, then
     * 0.75M at 4, so the loop stops at 4. Scale then steps back to 3. Returns null on IOException.
     */
    public static Bitmap getBitmapMaxSizeFromPath(ContentResolver contentResolver, Uri path, int maxSize) {
        try {
            InputStream input = contentResolver.openInputStream(path);
            BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
            onlyBoundsOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
            input.close();

            int scale = 1;
            while (((onlyBoundsOptions.outWidth * onlyBoundsOptions.outHeight) * (1 / Math.pow(scale, 2))) > maxSize)
                scale++;

            Tools.logMessage("scale = " + scale + ", orig-width: " + onlyBoundsOptions.outWidth + ", orig-height: " + onlyBoundsOptions.outHeight);

            input = contentResolver.openInputStream(path);
            Bitmap resizedBitmap;
            if (scale > 1) {
                // Stepping back keeps the sampled image above the budget, so the exact resize
                // below shrinks it instead of enlarging it. BitmapFactory rounds inSampleSize down
                // to a power of two, so 3 acts as 2 and gives 2000x1500.
                scale--;
                // scale to max possible inSampleSize that still yields an image
                // larger than target
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                bitmapOptions.inSampleSize = scale;
                resizedBitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);

                // resize to desired dimensions
                int height = resizedBitmap.getHeight();
                int width = resizedBitmap.getWidth();
                Tools.logMessage("1th scale operation dimenions - width: " + width + ", height: " + height);

                // Solves width*height = maxSize while keeping the aspect ratio: y =
                // sqrt(max / (w/h)), x = y*w/h.
                double y = Math.sqrt(maxSize / (((double) width) / height));
                double x = (y / height) * width;

                Bitmap scaledBitmap = Bitmap.createScaledBitmap(resizedBitmap, (int) x, (int) y, true);
                resizedBitmap.recycle();
                resizedBitmap = scaledBitmap;

                System.gc();
            } else {
                // Images already within the budget are decoded at full size.
                resizedBitmap = BitmapFactory.decodeStream(input);
            }
            input.close();

            Tools.logMessage("bitmap size - width: " +resizedBitmap.getWidth() + ", height: " +resizedBitmap.getHeight());
            return resizedBitmap;
        } catch (IOException  error) {
            Tools.logErrorMessage(error.getMessage());
        }

        return null;
    }

    /**
     * Scales the longer side to newSize with the aspect ratio kept, then crops a centred square
     * whose side is the shorter scaled side. Example: 800x600 with newSize 400 gives newHeight =
     * 600 / (800/400) = 300, so 400x300, then a crop at x = 200 - 150 = 50 gives 300x300.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newSize) {
        int width = bm.getWidth();
        int height = bm.getHeight();

        int newWidth = newSize;
        int newHeight = newSize;

        if (width > height) {
            newHeight = (int) (height / ((float) width / newSize));
        } else if (height > width) {
            newWidth = (int) (width / ((float) height / newSize));
        }

        Bitmap resizedbitmap = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);

        if (resizedbitmap.getWidth() < resizedbitmap.getHeight()) {
            resizedbitmap = Bitmap.createBitmap(resizedbitmap, 0, resizedbitmap.getHeight() / 2 - resizedbitmap.getWidth() / 2, resizedbitmap.getWidth(), resizedbitmap.getWidth());
        } else {
            resizedbitmap = Bitmap.createBitmap(resizedbitmap, resizedbitmap.getWidth() / 2 - resizedbitmap.getHeight() / 2, 0, resizedbitmap.getHeight(), resizedbitmap.getHeight());
        }

        return resizedbitmap;
    }

    /**
     * Returns the same instance when the angle is 0, and otherwise a new bitmap. The source is
     * never recycled here.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        // Creating a Matrix for rotating the image:
        if (angle != 0f) {
            Matrix matrix = new Matrix();

            matrix.postRotate(angle);
            return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        } else {
            return source;
        }
    }


}
