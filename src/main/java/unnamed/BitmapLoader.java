/*
 * Loads bitmaps from paths resolved through FileFactory, either at full size, with a fixed sample
 * factor, or downsampled to fit a requested size. Sized loading first decodes only the bounds to
 * pick a sample size, then decodes for real and retries with coarser sampling when memory runs
 * out. Missing or unreadable files yield null.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class BitmapLoader {
    public static boolean debug = false;

    public static Bitmap loadBitmap(String name) {
        return loadBitmapWithOptions(name, null);
    }

    public static Bitmap loadBitmapWithOptions(String name, BitmapFactory.Options opts) {
        // Stays null if the file is absent, cannot be opened or cannot be decoded; the finally
        // block closes the stream even when decoding throws.
        Bitmap bitmap = null;
        if (FileFactory.exists(name)) {
            try {
                InputStream in = FileFactory.open2(name, false);
                if (in != null) {
                    try {
                        bitmap = decodeStream(in, opts);
                    } finally {
                        in.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    public static Bitmap decodeStream(InputStream stream, BitmapFactory.Options opts) {
        return BitmapFactory.decodeStream(stream, null, opts);
    }

    public static Bitmap loadSampled(String filename, int reqWidth, int reqHeight) {
        final int MAX_TRIALS = 20;
        BitmapFactory.Options options = computeOptions(filename, reqWidth, reqHeight);
        if (debug && options != null) {
            LogFacade.info(String.format(Locale.US, "preparing to load image %s: original size: %dx%d; required size: %dx%d; sampling size: %d", filename, options.outWidth, options.outHeight, reqWidth, reqHeight, options.inSampleSize));
        }
        int inSampleSize = options != null ? options.inSampleSize : 1;
        int trial = 0;
        while (trial < MAX_TRIALS) {
            Bitmap bitmap = null;
            try {
                if (FileFactory.exists(filename)) {
                    try {
                        InputStream in = FileFactory.open2(filename, false);
                        if (in != null) {
                            if (options != null) {
                                options.inSampleSize = inSampleSize;
                                options.inJustDecodeBounds = false;
                            }
                            try {
                                bitmap = decodeStream(in, options);
                            } finally {
                                in.close();
                            }
                            if (debug && bitmap != null) {
                                LogFacade.info(String.format("loaded image %s", filename));
                            }
                        }
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
                // Any attempt that ends without OutOfMemoryError returns at once, so a missing
                // file or an I/O error yields null after a single try.
                return bitmap;
            } catch (OutOfMemoryError e) {
                // Each doubling of the sample size quarters the pixel count, e.g. 2 fails, then 4,
                // then 8. From the second failure on, the loop also requests garbage collection
                // and waits 5 ms before retrying.
                inSampleSize <<= 1;
                if (debug) {
                    LogFacade.info(String.format("trying to load image %s with sample size = %s", filename, String.valueOf(inSampleSize)));
                }
                if (trial >= 1) {
                    try {
                        System.gc();
                        Thread.sleep(5);
                    } catch (InterruptedException e3) {
                        return null;
                    }
                }
                trial++;
                // After 20 failed attempts the last OutOfMemoryError is rethrown to the caller; an
                // interrupt during the wait returns null instead.
                if (trial == MAX_TRIALS) {
                    throw e;
                }
            }
        }
        return null;
    }

    public static BitmapFactory.Options computeOptions(String filename, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // If both requested dimensions are zero or below, or the file is missing, sampling stays
        // at 1 and no bounds pass runs. Otherwise inJustDecodeBounds makes decodeStream fill
        // outWidth and outHeight without allocating pixels.
        if ((reqWidth > 0 || reqHeight > 0) && FileFactory.exists(filename)) {
            options.inJustDecodeBounds = true;
            try {
                InputStream in = FileFactory.open2(filename, false);
                if (in != null) {
                    decodeStream(in, options);
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            options.inSampleSize = computeSampleSize(options, reqWidth, reqHeight);
        } else {
            options.inSampleSize = 1;
        }
        return options;
    }

    public static Bitmap loadScaled(String filename, float scale) {
        BitmapFactory.Options opts = null;
        if (scale != 1.0f) {
            opts = new BitmapFactory.Options();
            // Scale becomes an integer sample factor by truncation, e.g. 0.5 gives 2, 0.3 gives 3,
            // and any scale above 1 gives 1. A scale of exactly 1 passes null options for a
            // full-size decode.
            opts.inSampleSize = Math.max(1, (int) (1.0d / scale));
            opts.inJustDecodeBounds = false;
        }
        return loadBitmapWithOptions(filename, opts);
    }

    public static int computeSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int width = options.outWidth;
        int height = options.outHeight;
        // Landscape images with a positive requested height, and requests with no usable width,
        // are scaled by height; all others are scaled by width. E.g. 4000x3000 to 1000x750 gives
        // round(3000/750) = 4, and 1000x2000 to 500x500 gives round(1000/500) = 2. Images within
        // both bounds keep 1, and BitmapFactory treats a rounded 0 like 1.
        if (height > reqHeight || width > reqWidth) {
            if ((width > height && reqHeight > 0) || reqWidth <= 0) {
                inSampleSize = Math.round((float) height / reqHeight);
            } else {
                inSampleSize = Math.round((float) width / reqWidth);
            }
        }
        return inSampleSize;
    }

    public static Bitmap loadFromDirectory(String name, File dir) {
        // Tries .webp, then .png, then .jpg, and returns the first that decodes, or null if none
        // does.
        Bitmap bitmap = loadScaled(new File(dir, name + ".webp").getPath(), 1.0f);
        if (bitmap == null) {
            bitmap = loadScaled(new File(dir, name + ".png").getPath(), 1.0f);
        }
        if (bitmap == null) {
            return loadScaled(new File(dir, name + ".jpg").getPath(), 1.0f);
        }
        return bitmap;
    }
}
