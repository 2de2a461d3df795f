package com.zalratix.jmg.merchant;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Shrinks a picked photo into a temporary file before it is uploaded, and deletes those files
 * again. The temporary file keeps the extension of the original, because callers derive the
 * picture's type from it.
 */
public class PictureUtil {
    /** Longest side, in pixels, of the picture that gets uploaded. */
    private static final int MAX_SIDE = 800;
    private static final int QUALITY = 80;

    /** Paths of the temporary files bitmapToString made and deleteTempFile has not removed yet. */
    private static final Set<String> tempFiles = new HashSet<String>();

    /**
     * Decodes the picture at path scaled down to about MAX_SIDE on its longest side, compresses it
     * into a new temporary file with the same extension and returns that file's path. Returns null
     * when the picture can't be decoded or written.
     */
    public static String bitmapToString(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inSampleSize = calculateInSampleSize(opts.outWidth, opts.outHeight);
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            return null;
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest > MAX_SIDE) {
            float scale = (float) MAX_SIDE / longest;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }

        String extension = getExtension(path);
        Bitmap.CompressFormat format = ".png".equalsIgnoreCase(extension)
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        File file = null;
        FileOutputStream out = null;
        boolean written = false;
        try {
            file = File.createTempFile("upload_", extension);
            out = new FileOutputStream(file);
            written = bitmap.compress(format, QUALITY, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    written = false;
                }
            }
            bitmap.recycle();
        }
        if (!written) {
            if (file != null) {
                file.delete();
            }
            return null;
        }
        String tempPath = file.getAbsolutePath();
        tempFiles.add(tempPath);
        return tempPath;
    }

    /**
     * Deletes the file at path if bitmapToString made it. Any other path (an original photo, a
     * server url) is left alone.
     */
    public static void deleteTempFile(String path) {
        if (!tempFiles.remove(path)) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /** The largest power of two that keeps the longest side at or above MAX_SIDE. */
    private static int calculateInSampleSize(int width, int height) {
        int longest = Math.max(width, height);
        int inSampleSize = 1;
        while (longest / (inSampleSize * 2) >= MAX_SIDE) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /** The extension with its dot ("/a/b.JPG" gives ".JPG"), or "" when the name has none. */
    private static String getExtension(String path) {
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        if (dot <= slash) {
            return "";
        }
        return path.substring(dot);
    }
}
