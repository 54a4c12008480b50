package com.fentarex.irx.android.widget.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Crops the picture at extra "image-path" to the aspect ratio aspectX:aspectY (centre crop) and
 * writes it as JPEG to the path in extra MediaStore.EXTRA_OUTPUT, or over the source when that is
 * missing. Returns RESULT_OK with the written file's path as extra "image-path", or
 * RESULT_CANCELED when the picture cannot be read or written.
 */
public class CropImage extends Activity {

    public static final String IMAGE_PATH = "image-path";
    public static final String ASPECT_X = "aspectX";
    public static final String ASPECT_Y = "aspectY";

    /**
     * Longest side of the picture as decoded; larger pictures are subsampled.
     */
    private static final int MAX_SIZE = 2048;
    private static final int JPEG_QUALITY = 90;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String imagePath = intent.getStringExtra(IMAGE_PATH);
        String outputPath = intent.getStringExtra(MediaStore.EXTRA_OUTPUT);
        // Without an output path the source file is overwritten.
        if (outputPath == null || outputPath.length() == 0) outputPath = imagePath;
        // A missing or zero ratio means no crop.
        int aspectX = intent.getIntExtra(ASPECT_X, 0);
        int aspectY = intent.getIntExtra(ASPECT_Y, 0);

        // A missing path or an unreadable picture ends with RESULT_CANCELED.
        Bitmap source = imagePath == null ? null : decode(imagePath);
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Bitmap cropped = centreCrop(source, aspectX, aspectY);
        if (save(cropped, outputPath)) {
            Intent result = new Intent();
            result.putExtra(IMAGE_PATH, outputPath);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        cropped.recycle();
        // cropped may be the source itself, which must be recycled only once.
        if (cropped != source) source.recycle();
        finish();
    }

    private static Bitmap decode(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Reads only the size. A file that cannot be decoded leaves non-positive bounds.
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size until the longest side fits 2048. For example, 5000 px gives
        // sample 4, about 1250 px.
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The largest centred part of the bitmap with the ratio x:y; the whole bitmap when no ratio
     * is given.
     */
    private static Bitmap centreCrop(Bitmap source, int x, int y) {
        int width = source.getWidth();
        int height = source.getHeight();
        if (x <= 0 || y <= 0) return source;
        int cropWidth = width;
        // long keeps width * y from overflowing int. For example, 1000x800 at 1:1 gives 1000 >
        // 800, so the crop is 800x800 offset 100 from the left.
        int cropHeight = (int) ((long) width * y / x);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * x / y);
        }
        // Returns the source itself when nothing is trimmed; the caller checks identity before
        // recycling.
        if (cropWidth == width && cropHeight == height) return source;
        return Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }

    private static boolean save(Bitmap bitmap, String path) {
        OutputStream out = null;
        try {
            // An unwritable path throws FileNotFoundException, an IOException, so it returns
            // false.
            out = new FileOutputStream(path);
            // false when encoding fails.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
