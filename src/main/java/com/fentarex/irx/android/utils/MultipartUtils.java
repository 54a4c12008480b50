/*
 * Builds a multipart/form-data body holding one bitmap as a JPEG file part, framed by a fixed
 * boundary that the public mimeType also carries. A request must therefore send mimeType as its
 * content type along with the bytes from buildPart. Lines end in CRLF, and everything is written
 * into an in-memory buffer.
 */
package com.fentarex.irx.android.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Builds multipart/form-data bodies for image uploads.
 */
public final class MultipartUtils {

    private static final String BOUNDARY = "s2retfgsGSRFsERFGHfgdfgw734yhFHW567TYHSrf4yarg";
    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    public static final String mimeType = "multipart/form-data;boundary=" + BOUNDARY;

    private MultipartUtils() {
    }

    /**
     * The whole body: one file part named fieldName holding the bitmap as JPEG, then the closing
     * boundary.
     */
    public static byte[] buildPart(Bitmap bitmap, String fieldName) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        String fileName = fieldName + "_" + System.currentTimeMillis() + ".jpg";

        dos.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_END);
        dos.writeBytes("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\""
                + fileName + "\"" + LINE_END);
        dos.writeBytes("Content-Type: image/jpeg" + LINE_END);
        // This blank line ends the part headers, and the JPEG bytes follow directly after it.
        dos.writeBytes(LINE_END);

        ByteArrayOutputStream image = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, image);
        dos.write(image.toByteArray());
        dos.writeBytes(LINE_END);

        // The closing delimiter is the boundary followed by two more hyphens.
        dos.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + LINE_END);
        dos.flush();
        return bos.toByteArray();
    }
}
