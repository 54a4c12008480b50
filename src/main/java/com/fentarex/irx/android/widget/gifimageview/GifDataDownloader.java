/*
 * Background task that downloads the bytes at the first URL string passed to execute and returns
 * them, or null when that string is null, is not a valid URL, or the download runs out of memory.
 */
package com.fentarex.irx.android.widget.gifimageview;

import android.os.AsyncTask;
import android.util.Log;

import com.fentarex.irx.android.utils.GUIUtils;

import java.net.MalformedURLException;
import java.net.URL;

public class GifDataDownloader extends AsyncTask<String, Void, byte[]> {

    private static final String TAG = "GifDataDownloader";

    @Override
    protected byte[] doInBackground(String... params) {
        // Only the first argument is read; calling with none throws.
        String gifUrl = params[0];
        byte[] data = null;
        if (gifUrl != null) {
            try {
                   URL url = new URL(gifUrl);
                   data = GUIUtils.downloadUrl(url);
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "GifDecode OOM: " + gifUrl, e);
            } catch (MalformedURLException e) {
				e.printStackTrace();
			}
        }
        return data;
    }

}
