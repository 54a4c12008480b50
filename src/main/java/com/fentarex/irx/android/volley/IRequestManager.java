package com.fentarex.irx.android.volley;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.fentarex.irx.android.app.APP;

/**
 * Holds the one request queue of the app, created on first use with the application context.
 * The image-upload and attribute-detection hosts are fixed in the code; the queue sends them to
 * the server that APP.SERVER names.
 */
public class IRequestManager {

    /**
     * Each row maps a fixed prefix to its replacement; the first row whose prefix matches wins.
     */
    private static final String[][] HOSTS = {
            {"http://media-upload.example/", APP.SERVER},
            {"http://192.168.124.124:8999/", APP.SERVER + "detect/"}};

    private static RequestQueue requestQueue;

    /**
     * Synchronized so that concurrent first calls create only one queue.
     */
    public static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(APP.getContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    for (String[] host : HOSTS) {
                        if (originalUrl.startsWith(host[0])) {
                            // The rest of the URL is kept: prefix + "a/b" becomes replacement +
                            // "a/b".
                            return host[1] + originalUrl.substring(host[0].length());
                        }
                    }
                    return originalUrl;
                }
            }));
        }
        return requestQueue;
    }
}
