// Plain stand-in for Google Cloud Messaging (com.google.android.gms.gcm from play-services-gcm),
// which is not served here. It holds only the members the app calls. No Google service is reached:
// register derives a registration id from the sender ids and the device.
package com.google.android.gms.gcm;

import android.content.Context;
import android.provider.Settings;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.UUID;

public class GoogleCloudMessaging {

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * The same sender ids on the same device always give the same id.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) throw new IOException("MISSING_SENDER");
        StringBuilder seed = new StringBuilder(context.getPackageName());
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        seed.append('/').append(androidId == null ? "" : androidId);
        for (String senderId : senderIds) seed.append('/').append(senderId);
        // Made locally with no network call, unlike real GCM, which gets the id from Google's
        // servers.
        return UUID.nameUUIDFromBytes(seed.toString().getBytes(Charset.forName("UTF-8"))).toString();
    }
}
