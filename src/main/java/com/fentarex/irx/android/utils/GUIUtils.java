package com.fentarex.irx.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.fentarex.irx.android.app.APP;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Static helpers for screen units, picture files and raw downloads.
 */
public final class GUIUtils {

    /**
     * Longest side of a picture after compressImage.
     */
    private static final int MAX_IMAGE_SIZE = 1280;
    /**
     * JPEG quality on the 0 to 100 scale.
     */
    private static final int JPEG_QUALITY = 80;

    private GUIUtils() {
    }

    public static float convertDpToPixel(float dp, Context c) {
        DisplayMetrics metrics = c.getResources().getDisplayMetrics();
        // DENSITY_DEFAULT is 160, so 10 dp is 20 px on a 320 dpi screen.
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * A new, not yet written picture file in the app's pictures folder on external storage (the
     * internal files folder when there is none).
     */
    public static File getFile() {
        Context context = APP.getContext();
        // Null when external storage is not available.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        // The result is ignored; it is also false when the folder already exists.
        dir.mkdirs();
        // Names come from the millisecond clock, so two calls in the same millisecond name the
        // same file.
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Decodes the picture at the URI (content://, file:// or a plain path), scales it down to
     * at most MAX_IMAGE_SIZE on its longest side and writes it as JPEG to a new file from
     * getFile(). Returns the new file's path, or the given string when the picture cannot be
     * read or written.
     */
    public static String compressImage(String uriString) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // Reads only the size, without allocating pixels.
            bounds.inJustDecodeBounds = true;
            // The stream is opened once per pass, because the bounds pass uses it up.
            InputStream in = open(uriString);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            // Not a picture the decoder can read.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return uriString;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Largest power of two that keeps the longest side at or above MAX_IMAGE_SIZE: 4000 px
            // gives 2 (2000 px), since 4000 / 4 = 1000 is below 1280.
            while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_IMAGE_SIZE) {
                options.inSampleSize *= 2;
            }
            in = open(uriString);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (bitmap == null) return uriString;

            int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
            // The exact scale comes after the coarse sampling: 2000 x 1500 becomes 1280 x 960.
            if (longest > MAX_IMAGE_SIZE) {
                float scale = MAX_IMAGE_SIZE / (float) longest;
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
                // createScaledBitmap can return the same bitmap, which must not be recycled before
                // it is written.
                if (scaled != bitmap) bitmap.recycle();
                bitmap = scaled;
            }

            File file = getFile();
            OutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            } finally {
                out.close();
                // Recycled even when compress throws.
                bitmap.recycle();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return uriString;
        } catch (SecurityException e) {
            e.printStackTrace();
            return uriString;
        }
    }

    private static InputStream open(String uriString) throws IOException {
        Uri uri = Uri.parse(uriString);
        // No scheme: a plain file path.
        if (uri.getScheme() == null) return new FileInputStream(uriString);
        InputStream in = APP.getContext().getContentResolver().openInputStream(uri);
        // The resolver can return null; turning that into IOException makes compressImage return
        // the input.
        if (in == null) throw new IOException("Cannot open " + uriString);
        return in;
    }

    /**
     * The body of a GET on the URL, or null on any error.
     */
    public static byte[] downloadUrl(URL url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            // 15 s to connect, then 30 s for each read.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status other than 200 gives null, other 2xx codes included.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // The whole body is held in memory.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, the early null return included.
            if (connection != null) connection.disconnect();
        }
    }
}
