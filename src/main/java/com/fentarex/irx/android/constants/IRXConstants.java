package com.fentarex.irx.android.constants;

/**
 * Collects app-wide constants: a build flag, the API version, error-kind tags, message texts,
 * sign-in type codes, entity type codes and names, and FROM_ tags. All interface fields are
 * implicitly public static final, so these string and int values are compile-time constants
 * inlined into the classes that use them, and changing one means recompiling those classes.
 */
public interface IRXConstants {

    /**
     * Because this is a constant true, any check on it is a constant condition, and code guarded
     * by its negation is known to be dead at compile time.
     */
    boolean PRODUCTION = true;

    String API_VERSION = "1.0";

    String NETWORK_ERROR = "NETWORK_ERROR";
    String SERVER_ERROR_MSG = "SERVER_ERROR_MSG";
    String AUTH_FAIL_ERROR_MSG = "AUTH_FAIL_ERROR_MSG";
    String PARSE_ERROR = "PARSE_ERROR";

    String NO_INTERNET = "Please check your Internet connection";
    String INVALID_LOGIN_CREDENTIAL = "Invalid login credentials ";
    String USER_LOGGED_IN_WITH_MOBILE_NUMBER = "User logged in with email or mobile ";
    String USER_NOT_LOGGED_IN_WITH_MOBILE_NUMBER = "User not logged in with email or mobile ";
    String USER_NOT_REGISTERED_WITH_MOBILE_NUMBER = "User not registered with mobile number ";
    String USER_NOT_LOGGED_IN_WITH_FB = "User not logged in with FB ";
    String USER_LOGGED_IN_WITH_FB = "User logged in with FB ";
    String USER_ALREADY_EXIST_COMMING_FROM_FB_SIGNUP = "User tried FB signup but email or mobile already exists ";
    String USER_NOT_EXISTS_SUGGESTED_TO_SIGNUP = "User not exists and suggested to signup ";
    String USER_REGISTERED_WITH_MOBILE_NUMBER_VIA_FB = "User registered with mobile number via FB ";
    String USER_ASKED_TO_LOGIN_THEN_LINK_FB = "User asked to login then link with FB ";
    String USER_ALREADY_EXIST_COMING_FROM_SITE_SIGNUP = "User tried Site signup but email or mobile already exists ";
    String USER_REGISTERED_WITH_MOBILE_NUMBER_VIA_SITE = "User registered with mobile number via site ";

    String IMAGE_FOLDER_PATH = "com.fentarex.irx.android.activity";
    /**
     * Sign-in types are the strings "0", "1" and "2", so they must be compared with equals against
     * text, not with an int.
     */
    String TYPE_SITE = "0";
    String TYPE_FACEBOOK = "1";
    String TYPE_GOOGLE = "2";

    String PROJECT_TYPE = "project";
    String LOCATION_TYPE = "location";
    /**
     * Both parts are constants, so the result is the constant
     * "com.fentarex.irx.android.activity.logout", built from the package-like IMAGE_FOLDER_PATH.
     */
    String INTENT_FILTER_LOGOUT = IRXConstants.IMAGE_FOLDER_PATH + ".logout";

    String TYPE_ACCEPT = "A";
    String TYPE_REJECT = "R";

    /**
     * Entity type codes, numbered as strings: property "1", requirement "2", agent "3", timeline
     * "4", group "5".
     */
    String agent_type = "3";
    String property_type = "1";
    String requirement_type = "2";
    String timeline_type = "4";
    String group_type = "5";

    String user = "User";
    String agent = "Agent";
    String property = "Property";
    String requirment = "Requirement";
    String timeline = "timeline";
    String group = "Group";
    int TYPE_HEADER = 0;
    int TYPE_CONTENT = 1;
    String network = "Network";
    /**
     * These favourite codes reuse "1" and "2" from property_type and requirement_type. A bare
     * value therefore does not tell which of the two sets it came from.
     */
    String FAVOURITE_PROPERTY_TYPE = "1";
    String FAVOURITE_REQUIREMENT_TYPE = "2";
    String FAVOURITE_PROJECT_TYPE = "3";
    String FAVOURITE_FEED_TYPE = "4";

    /**
     * Each FROM_ value is its constant name in lower case; for example, FROM_LIST_SHARE_AGENT is
     * "from_list_share_agent".
     */
    String FROM_LIST_SHARE_PROPERTY = "from_list_share_property";
    String FROM_LIST_SHARE_REQUIREMENT = "from_list_share_requirement";
    String FROM_GROUP_SHARE_PROPERTY = "from_group_share_property";
    String FROM_GROUP_SHARE_REQUIREMENT = "from_group_share_requirement";
    String FROM_LIST_SHARE_FAV_PROPERTY = "from_list_share_fav_property";
    String FROM_LIST_SHARE_FAV_REQUIREMENT = "from_list_share_fav_requirement";
    String FROM_LIST_SHARE_MATCHING_PROPERTY = "from_list_share_matching_property";
    String FROM_LIST_SHARE_MATCHING_LEADS = "from_list_share_matching_leads";
    String FROM_LIST_SHARE_AGENT = "from_list_share_agent";
    String FROM_BROADCAST_NETWORK = "from_broadcast_network";
    String FROM_PROFILE_AGENT = "from_profile_agent";
}
