/*
 * Turns image data from byte arrays, files and content URIs into Bitmaps, shrinking them either by
 * power-of-two inSampleSize decoding or by drawing into a smaller canvas. It also rotates images
 * by their EXIF orientation and re-encodes them as PNG. Decoders that sample make one pass to
 * learn the dimensions and a second pass with the chosen sample size, so each pass needs its own
 * fresh stream or descriptor. Most methods log errors through FileLogger and return null or false
 * instead of throwing; decodeThumbnail returns null silently on any exception.
 */
package com.dorlero.MapItFast.Tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.dorlero.MapItFast.MapItFastMobile;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

@SuppressWarnings("unused")
public class BitmapUtils {
    /*
        Decodes image bytes into a small bitmap sized for the screen density
     */
    public static Bitmap decodeThumbnail(byte[] bitmapData, Context context) {
        InputStream sampledStream = null;
        InputStream boundsStream = null;
        InputStream fullStream = null;
        try {
            // Three separate streams over the same array are needed because each BitmapFactory
            // decode consumes the stream it reads; decodeStreams reads one for bounds, one for the
            // sampled decode and one for the small-image path.
            sampledStream = new ByteArrayInputStream(bitmapData);
            boundsStream = new ByteArrayInputStream(bitmapData);
            fullStream = new ByteArrayInputStream(bitmapData);
            return decodeStreams(sampledStream, boundsStream, fullStream, context);
        } catch (Exception e) {
            // Any exception from the decode ends in a null result with nothing logged.
            return null;
        } finally {
            try {
                if (sampledStream != null)
                    sampledStream.close();
            } catch (Exception e) {
            }
            try {
                if (boundsStream != null)
                    boundsStream.close();
            } catch (Exception e) {
            }
            try {
                if (fullStream != null)
                    fullStream.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads the whole file into memory and hands it to decodeByteArray, which fits the result into
     * a 1200 x 1200 box while keeping its aspect ratio.
     */
    public static Bitmap decodeFile(File fl){
        try {
            byte[] fileBytes = new byte[]{};
            if (Build.VERSION.SDK_INT >= 26) {
                fileBytes = Files.readAllBytes(fl.toPath());
            } else {
                // Get the size of the file
                long size = fl.length();
                byte[] buffer = new byte[(int) size];
                try {
                    BufferedInputStream buf = new BufferedInputStream(new FileInputStream(fl));
                    buf.read(buffer, 0, buffer.length);
                    buf.close();
                    fileBytes = buffer;
                }catch (FileNotFoundException e){
                    // If the read fails, the error is logged and fileBytes stays the empty array,
                    // which is still passed on to decodeByteArray.
                    FileLogger.logException(e);
                }catch (IOException e){
                    FileLogger.logException(e);
                }
            }
            return decodeByteArray(fileBytes, 1200);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap decodeSampledFile(File file, Integer targetSize) {
        Bitmap bitmap = null;
        try {
            //Decode image size
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            // The first pass only fills outWidth and outHeight without allocating pixels; the
            // stream is then closed and the file reopened for the real decode.
            boundsOptions.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(file);
            BitmapFactory.decodeStream(boundsStream, null, boundsOptions);
            boundsStream.close();

            // Find the correct scale value. It should be the power of 2.
            int height = boundsOptions.outHeight, width = boundsOptions.outWidth;
            int scale = 1;

            // scale is 2 raised to round(log2(longest side / targetSize)). For a 4000 px side and
            // target 1000, log(0.25)/log(0.5) = 2, so scale is 4 and the result is 1000 px. For
            // 3000 px the exponent 1.585 rounds to 2, giving scale 4 and a 750 px side, so the
            // result can end below targetSize.
            if (height > targetSize || width > targetSize) {
                scale = (int) Math.pow(2, (int) Math.round(Math.log(targetSize / (double) Math.max(
                        width, height)) / Math.log(0.5)));
            }

            //Decode with inSampleSize
            BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
            sampleOptions.inSampleSize = scale;
            FileInputStream sampleStream = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(sampleStream,
                    null, sampleOptions);
            sampleStream.close();
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            // A missing file is ignored silently above. Other exceptions are logged unless their
            // message contains ENOENT, and an OutOfMemoryError is logged too. A failure before the
            // decode leaves bitmap null.
            if(!e.getMessage().contains("ENOENT"))
                FileLogger.logException(e);
        } catch (OutOfMemoryError e){
            FileLogger.logError(e);
        }
        return bitmap;
    }

    /**
     * With size null the full-resolution decode is returned as is; otherwise scaleBitmap fits it
     * into a size x size box. Decode or scaling failures, including OutOfMemoryError, are logged
     * and give null.
     */
    public static Bitmap decodeByteArray(byte[] data, Integer size) {
        try {
            Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
            if(size==null){
                return b;
            }
            return scaleBitmap(b, size, size);
        } catch (Exception e) {
            FileLogger.logException(e);
        } catch (OutOfMemoryError e){
            FileLogger.logError(e);
        }
        return null;
    }

    public static Bitmap decodeUri(Uri fileUri, Context context, Integer size){
        Bitmap bitmap = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor =
                    context.getContentResolver().openFileDescriptor(fileUri, "r");
            // Unlike decodeSampledFile, this first pass decodes every pixel just to read the
            // dimensions, so a large image is fully loaded once before the sampled decode.
            Bitmap fullBitmap = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
            parcelFileDescriptor.close();

            // Find the correct scale value. It should be the power of 2.
            int height = fullBitmap.getHeight(), width = fullBitmap.getWidth();
            int scale = 1;

            // A null size keeps scale at 1. Otherwise the same power-of-two rule as
            // decodeSampledFile applies: for example, a 2000 px side with size 500 gives 2^2 = 4.
            if (size!=null && (height > size || width > size)) {
                scale = (int) Math.pow(2, (int) Math.round(Math.log(size / (double) Math.max(
                        height, width)) / Math.log(0.5)));
            }

            //Decode with inSampleSize
            BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
            sampleOptions.inSampleSize = scale;
            // The first descriptor was already closed, so the URI is opened again for the sampled
            // decode.
            parcelFileDescriptor =
                    context.getContentResolver().openFileDescriptor(fileUri, "r");
            bitmap = BitmapFactory.decodeFileDescriptor(
                    parcelFileDescriptor.getFileDescriptor(),new Rect(0,0,0,0),sampleOptions);
            parcelFileDescriptor.close();

        }catch (FileNotFoundException e){
        }catch (Exception e){
            FileLogger.logException(e);
        } catch (OutOfMemoryError e){
            FileLogger.logError(e);
        } finally {
            // Closes whichever descriptor is still referenced, in case an exception skipped the
            // close in the try block.
            try {
                if (parcelFileDescriptor != null)
                    parcelFileDescriptor.close();
            } catch (Exception e) {
            }
        }
        return bitmap;
    }

    /**
     * The three streams must be separate and each start at the same image. boundsStream is read
     * for bounds, sampledStream for the sampled decode, and fullStream only when the image is small.
     */
    public static Bitmap decodeStreams(InputStream sampledStream, InputStream boundsStream, InputStream fullStream, Context context){

        final BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeStream(boundsStream, null, boundsOptions);
        float density = context.getResources().getDisplayMetrics().density;
        // Calculate inSampleSize
        int inSampleSize = 1;
        int height = boundsOptions.outHeight;
        int width = boundsOptions.outWidth;
        // Images whose halved sides are both under 40 px take the else branch and are stretched
        // instead. In the loop, height is halved only when the width test passed, because &&
        // short-circuits. For example, 200 x 200 passes at 100/100 and 50/50 and fails at 25, so
        // inSampleSize ends at 4.
        if (width / 2 >= 40 || height / 2 >= 40){
            while ((width /= 2) >= 40 &&
                    (height /= 2) >= 40) {
                inSampleSize *= 2;
            }
        }else{
            // Small images are decoded at full size from the third stream and stretched to a
            // square of 30 dp per side, without keeping their aspect ratio. At density 2.0 the
            // target is 60.5 px, so a 50 x 25 image is scaled by 1.21 horizontally and 2.42
            // vertically.
            Bitmap bitmap = BitmapFactory.decodeStream(fullStream);
            int tHight = bitmap.getHeight();
            int tWidth = bitmap.getWidth();
            float newHeight = 30 * density + 0.5f;
            float newWidth = 30 * density + 0.5f;
            float scaleHeight = newHeight/tHight;
            float scaleWidth = newWidth/tWidth;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth,scaleHeight);
            return Bitmap.createBitmap(bitmap,0,0,tWidth,tHight,matrix,false);
        }

        // Decode bitmap with inSampleSize set
        final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = inSampleSize;
        // BitmapFactory divides each side by inSampleSize, so the 200 x 200 example above decodes
        // to about 50 x 50.
        return BitmapFactory.decodeStream(sampledStream, null, bitmapOptions);
    }

    /**
     * Rotates about the origin through a Matrix; createBitmap with filtering on produces a new
     * bitmap whose width and height are swapped for 90 and 270 degrees.
     */
    public static Bitmap rotateBitmap(Bitmap source, int angle)
    {
        int w = source.getWidth();
        int h = source.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, w, h, matrix, true);
    }

    /**
     * Decodes the image behind the URI at full size, rotates it for EXIF orientation 6, 8 or 3,
     * and overwrites the same URI with a lossless PNG encoding, whatever the original format.
     * Other orientation values leave the pixels unturned, but the content is still rewritten as
     * PNG. Returns true only after the write completes; errors are logged and give false.
     */
    public static boolean rotateImageFile(Uri photoUri, ExifInterface exif, MapItFastMobile activity){
        try {
            ParcelFileDescriptor parcelFileDescriptor =
                    activity.getContentResolver().openFileDescriptor(photoUri, "r");
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());

            parcelFileDescriptor.close();

            if(exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("6")){
                bitmap = rotateBitmap(bitmap, 90);
            }else if(exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("8")){
                bitmap = rotateBitmap(bitmap, 270);
            }else if(exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("3")){
                bitmap = rotateBitmap(bitmap, 180);
            }
            // Opening an output stream on the same URI replaces its content, which by now is fully
            // decoded in memory.
            OutputStream out = activity.getContentResolver().openOutputStream(photoUri);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            FileLogger.logInfo("Rotation Complete");
            return true;
        }catch (FileNotFoundException e){
            FileLogger.logInfo("Issue rotating: " + e.getMessage());
        }catch (Exception e){
            // Exceptions whose message contains ENOENT skip the stack-trace log but still get the
            // short info line.
            if(!e.getMessage().contains("ENOENT"))
                FileLogger.logException(e);
            FileLogger.logInfo("Issue rotating: " + e.getMessage());
        } catch (OutOfMemoryError e){
            FileLogger.logError(e);
            FileLogger.logInfo("Out of memory when resizing.");
        }
        return false;
    }

    /**
     * In-memory counterpart of rotateImageFile. It decodes data at full size through
     * decodeByteArray with no size, applies the same EXIF rotation and returns the PNG bytes, or
     * null after logging any failure.
     */
    public static byte[] rotateImageBytes(byte[] data, ExifInterface exif, MapItFastMobile activity){
        try {
            byte[] bytes = null;
            Bitmap bitmap = decodeByteArray(data,null);

            if(exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("6")){
                bitmap = rotateBitmap(bitmap, 90);
            }else if(exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("8")){
                bitmap = rotateBitmap(bitmap, 270);
            }else if(exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("3")){
                bitmap = rotateBitmap(bitmap, 180);
            }

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            bytes = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();

            FileLogger.logInfo("Rotation Complete");
            return bytes;
        }catch (FileNotFoundException e){
            FileLogger.logInfo("Issue rotating: " + e.getMessage());
        }catch (Exception e){
            if(!e.getMessage().contains("ENOENT"))
                FileLogger.logException(e);
            FileLogger.logInfo("Issue rotating: " + e.getMessage());
        } catch (OutOfMemoryError e){
            FileLogger.logError(e);
            FileLogger.logInfo("Out of memory when resizing.");
        }
        return null;
    }

    /**
     * Fits the source into maxWidth x maxHeight keeping its aspect ratio, enlarging as well as
     * shrinking. The side with the larger ratio to its limit is pinned. For 2400 x 1600 into 1200
     * x 1200 the ratios are 2.0 and 1.33, so width becomes 1200 and height 1600 x 0.5 = 800. A 600
     * x 400 source is enlarged the same way to 1200 x 800.
     */
    private static Bitmap scaleBitmap(Bitmap sourceBitmap, int maxWidth, int maxHeight) {
        int newWidth = 0;
        int newHeight = 0;

        // Compare the original image proportions with the maximum ones
        if (((float) sourceBitmap.getWidth()) / maxWidth >= ((float) sourceBitmap.getHeight()) / maxHeight) {
            newWidth = maxWidth;
            newHeight = (int) ((maxWidth / ((float) sourceBitmap.getWidth())) * sourceBitmap.getHeight());
        } else {
            newHeight = maxHeight;
            newWidth = (int) ((maxHeight / ((float) sourceBitmap.getHeight())) * sourceBitmap.getWidth());
        }

        // Create a new empty Bitmap with the new size
        Bitmap scaledBmp = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

        float middleX = newWidth / 2.0f;
        float middleY = newHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        // The scale is applied about the new centre, and the source is drawn with its own centre
        // at that point, so after scaling it fills the new bitmap; FILTER_BITMAP_FLAG smooths the
        // resampling.
        scaleMatrix.setScale(newWidth / ((float) sourceBitmap.getWidth()), newHeight / ((float) sourceBitmap.getHeight()), middleX, middleY);

        // Create a new Canvas in order to scale the original Bitmap
        Canvas canvas = new Canvas(scaledBmp);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(sourceBitmap, middleX - sourceBitmap.getWidth() / 2, middleY - sourceBitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        // Return the new scaled Bitmap
        return scaledBmp;
    }
}
