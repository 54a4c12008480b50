package com.fentarex.irx.android.constants;

/**
 * Holds the string keys under which values are stored in and read from Bundles and Intent extras.
 * Note that GROUP_ID's key is "grp_id", which differs from its name.
 */
public interface IRXBundleKey {
    String FROM = "from";
    String PHOTO_URL = "photo_url";
    String PHOTO_POSITION = "photo_position";
    String SHARED_MESSAGE = "shared_message";
    String WEBVIEW_TITLE = "webview_title";
    String FEED_LINK = "feed_link";
    String GROUP_NAME = "group_name";
    String GROUP_ID = "grp_id";
    String PHOTO_URL_LIST = "photo_url_list";
    String SIGNUP_SUCCESS_MESSAGE = "signup_success_message";
    String SWIPE = "swipe";
}
