/*
 * Holds the app's single current image in a lazily created static instance: a file path persisted
 * to shared preferences, plus a decoded bitmap cached in memory. getPath looks for the path in
 * memory, then in preferences, then falls back to a default file in the app data directory.
 * getBitmap decodes that file once, applies the EXIF rotation and scales it down to at most 1000
 * px on the longer side. The put methods replace the cached bitmap, recycling the old one, and may
 * store a new path, so callers must not keep drawing a bitmap after replacing it.
 */
package com.peldatec.chinascanandtranslate.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

public class CurrentBitmap {
    private String path = null;
    private Bitmap bitmap;
    private static CurrentBitmap instance = null;
    private static final String DEFAULT_IMAGE_NAME = "temp";
    private static final String DEFAULT_IMAGE_EXTENSION = ".png";
    private static final int MAX_BITMAP_LENGTH = 1000;

    public static Bitmap getBitmap(Context context) {
        // This call also creates the instance, so it has to come before instance is read.
        getPath(context);

        if (instance.bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            Bitmap decodedBitmap = BitmapFactory.decodeFile(instance.path, options);
            if (decodedBitmap != null) {
                decodedBitmap = rotateBitmap(decodedBitmap);
                int width = decodedBitmap.getWidth();
                int height = decodedBitmap.getHeight();

                int maxDimension = Math.max(width, height);
                // Example: a 4000x3000 photo gives a ratio of 4.0 and a 1000x750 result. The
                // max(…, 1) guards stop a thin image such as 5000x2 from rounding to zero height.
                if (maxDimension > MAX_BITMAP_LENGTH) {
                    int newWidth;
                    int newHeight;

                    float ratio = maxDimension / (float) MAX_BITMAP_LENGTH;
                    newWidth = Math.round(width / ratio);
                    newHeight = Math.round(height / ratio);

                    newWidth = Math.max(newWidth, 1);
                    newHeight = Math.max(newHeight, 1);

                    instance.bitmap = Bitmap.createScaledBitmap(decodedBitmap, newWidth, newHeight, true);
                    decodedBitmap.recycle();
                } else {
                    instance.bitmap = decodedBitmap;
                }
            } else {
                // A failed decode returns a blank 100x100 bitmap without caching it, so the next
                // call tries to decode the file again.
                return Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            }
        }
        return instance.bitmap;
    }

    /**
     * Only the three plain rotations are applied; mirrored orientations, an unreadable EXIF block,
     * or running out of memory during rotation leave the bitmap as it was.
     */
    private static Bitmap rotateBitmap(Bitmap bitmap) {
        try {
            ExifInterface exif = new ExifInterface(instance.path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION
                    , ExifInterface.ORIENTATION_NORMAL);

            Matrix matrix = null;

            int degree = 0;

            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                case ExifInterface.ORIENTATION_UNDEFINED:
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;

            }
            if (degree != 0) {
                matrix = new Matrix();
                matrix.postRotate(degree);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        } catch (IOException | OutOfMemoryError ignored) {
        }
        return bitmap;
    }

    /**
     * Reports only the in-memory cache, so a stored path whose file has not been decoded yet still
     * gives false.
     */
    public static boolean isBitmapCreated() {
        createInstanceIfNotExist();
        return instance.bitmap != null;
    }

    /**
     * Clearing the cache makes the next getBitmap decode the file at newPath.
     */
    public static void putPathAndRecycleBitmap(Context context, String newPath) {
        recycleBitmap(null);
        putPath(context, newPath);
    }

    /**
     * The path stays as it is; putting back the bitmap that is already cached does not recycle it.
     */
    public static void putBitmap(Bitmap newBitmap) {
        recycleBitmap(newBitmap);
    }

    public static String getDefaultPath(Context context) {
        return context.getApplicationInfo().dataDir + "/" + getFullDefaultFileName();
    }

    /**
     * Gives temp.png, the name that the rename dialog in AlertUtils refuses as a new file name.
     */
    static String getFullDefaultFileName() {
        return DEFAULT_IMAGE_NAME + DEFAULT_IMAGE_EXTENSION;
    }

    public static void putPathAndBitmap(Context context, Bitmap bitmap, String newPath) {
        recycleBitmap(bitmap);
        putPath(context, newPath);
    }

    /**
     * True once the current path is anything other than the default temp file, for example after a
     * saved image's path was stored.
     */
    public static boolean photoWasSaved(Context context) {
        return !getPath(context).equals(getDefaultPath(context));
    }

    public static String getPath(Context context) {
        createInstanceIfNotExist();
        if (instance.path == null) {
            // Preferences are read only while the in-memory path is null; the default path is not
            // written back to them.
            instance.path = SharedPreferencesUtils.getInstance(context).getString(SharedPreferencesUtils.CURRENT_SELECTED_IMAGE_PATH, getDefaultPath(context));
        }
        return instance.path;
    }

    private static void createInstanceIfNotExist() {
        if (instance == null) {
            instance = new CurrentBitmap();
        }
    }

    /**
     * Requires the instance to exist; both callers run recycleBitmap first, and that creates it.
     */
    private static void putPath(Context context, String newPath) {
        instance.path = newPath;
        SharedPreferencesUtils.getInstance(context).putString(SharedPreferencesUtils.CURRENT_SELECTED_IMAGE_PATH, newPath).apply();
    }

    private static void recycleBitmap(Bitmap bitmap) {
        createInstanceIfNotExist();
        // The equals check prevents recycling when the same bitmap is put back; passing null
        // clears the cache.
        if (instance.bitmap != null && !instance.bitmap.equals(bitmap)) {
            instance.bitmap.recycle();
        }
        instance.bitmap = bitmap;
    }
}
