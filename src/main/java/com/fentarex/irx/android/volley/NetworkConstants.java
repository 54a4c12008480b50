/*
 * Holds string constants for content types, request header names, token request fields, token
 * preference keys, media request headers and attribute detection post fields, grouped into nested
 * classes by use.
 */
package com.fentarex.irx.android.volley;

public class NetworkConstants {
    public static final String JSON_CONTENT_TYPE = "application/json";
    public static final String MULTIPART_CONTENT_TYPE = "multipart/form-data";
    public static final String X_QUIKR_CLIENT_TYPE = "Desktop";

    /**
     * Header names; MultipartRequest.getHeaders adds the app id, token id and signature entries to
     * every multipart request.
     */
    public static class Header{
        public static final String X_QUIKR_APP_ID = "X-Quikr-App-Id";

        public static final String X_QUIKR_TOKEN_ID = "X-Quikr-Token-Id";

        public static final String X_QUIKR_SIGNATURE_ID = "X-Quikr-Signature-v2";

        public static final String CONTENT_TYPE = "Content-Type";

        public static final String X_QUIKR_CLIENT = "X-Quikr-Client";

    }

    public static class AccessTokenPostData{
        public static final String SIGNATURE = "signature";
        public static final String APPID = "appId";
    }

    public static class TokenPreference{
        public static final String TOKEN = "token";
        public static final String TOKEN_DATE = "token_date";
    }

    /**
     * Lower-case header names; HTTP header names ignore case, so content-type names the same
     * header as Header.CONTENT_TYPE.
     */
    public static class MediaHeader{
        public static final String USER_AGENT = "user-agent";
        public static final String CONNECTION = "connection";
        public static final String CONTENT_TYPE = "content-type";
    }

    public static class AttributeDetectionPostData{
        public static final String KEYWORDS = "keywords";
        public static final String CATEGORY_ID = "categoryPgid";
    }
}
