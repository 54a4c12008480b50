package com.fentarex.irx.android.constants;

/**
 * Gathers string keys, matched by their values rather than by the constant names. Names often
 * differ from values, several constants share one value, and some values differ only in letter
 * case. Since org.json keys are case-sensitive, a lookup reaches the same field only when the
 * exact strings match; the notes below point out these groups.
 */
public interface IRXResponseParams {
    String status = "status";
    String api = "api";
    String status_code = "status_code";
    String attributes = "attributes";
    String token = "token";
    String deviceId = "device_id";
    String deviceToken = "device_token";
    String netId = "net_id";
    String net = "net";
    String fail = "fail";
    String id = "id";
    String phone = "phone";
    String email = "email";
    /**
     * The name images maps to the key "cdn_url", not to anything named images.
     */
    String images = "cdn_url";
    String result = "result";
    String results = "results";
    String maritalStatus = "marital_status";
    String dob = "dob";
    String facebook = "facebook";
    String linkedin = "linkedin";
    String profileId = "profile_id";
    String locality = "locality";
    String location = "location";
    String city = "city";
    /**
     * These two keys are all lower case ("isphoneverified", "isemailverified") despite the
     * camel-case constant names.
     */
    String isPhoneVerified = "isphoneverified";
    String isEmailVerified = "isemailverified";
    String from_name = "from_name";
    String shared_type = "shared_type";
    String shared_name = "shared_name";
    String share_id = "shared_id";
    String thumb_url = "thumb_url";
    String share_img_url = "share_img_url";
    String from_company = "from_company";
    /**
     * grp_id is just "id", the same value as id, userCityId, userLocationId and quikrId, so all
     * five read one field.
     */
    String grp_id = "id";
    /**
     * group_name is "name", the same as name, userCityName, userLocationName, group_location and
     * quikrName.
     */
    String group_name = "name";
    String adminCount = "adminCount";
    String member_count = "memberCount";
    String joinstatus = "joinStatus";
    String loggedIn = "logged_in";
    String category = "category";
    String member_id = "member_id";
    String message = "message";
    String to_id = "to_id";
    String to_name = "to_name";
    String to_type = "to_type";
    String update_msg = "update_msg";
    String property_id = "property_id";
    String title = "title";
    String favId = "fav_id";
    String favType = "fav_type";
    String connectionId = "connection_id";
    /**
     * propertyCount ("prop_count") and propCount ("propCount") are different keys, and so are
     * requirementCount ("req_count") and reqCount ("reqCount").
     */
    String propertyCount = "prop_count";
    String requirementCount = "req_count";
    String companyName = "company_name";
    String pkey = "pkey";
    String data = "data";
    String regionId = "region_id";
    String locationId = "location_id";
    String priceUnit = "price_unit";
    String price = "price";
    /**
     * Status codes are kept as strings, for example "204", so they match a status value read as
     * text, not an int.
     */
    String status_code_204 = "204";
    String status_code_205 = "205";
    String cityID = "cityID";
    String stateID = "stateID";
    String localityName = "localityName";
    String cityName = "cityName";
    /**
     * description and desc both hold "desc"; title and Title both hold "title".
     */
    String description = "desc";
    String feed_location = "feed_location";
    String feed_city = "feed_city";
    String feed_project = "feed_project";
    String feed_url = "url";
    String Title = "title";
    String desc = "desc";
    String share_count = "share_count";
    String isad = "isad";
    String keywords = "keywords";
    String superArea = "super_area";
    String budget = "budget";
    String keyword = "keyword";
    String buy_rent = "buy_rent";
    String sizeUnit = "size_unit";
    String body = "body";
    String orderType = "orderType";
    String orderBy = "orderBy";
    String anniversary = "anniversary";
    String socialLogin = "sl";
    String userRole = "userRole";
    String type = "type";
    String name = "name";
    String text = "text";
    String user_name = "user_name";
    String username = "username";
    String connectionCount = "conn_count";
    String bedroom = "bedroom";
    String address1 = "address1";
    String address2 = "address2";
    /**
     * userId and user_id are the same key "user_id".
     */
    String userId = "user_id";
    String user_id = "user_id";
    String following = "following";
    String approxPrice = "approxPrice";
    String status_code_408 = "408";
    String limit = "limit";
    String page = "page";
    String owner = "owner";
    String user_thumb_url = "user_thumb_url";
    String user_company_name = "user_company_name";
    /**
     * Coordinates use the short keys "lat" and "long".
     */
    String latitude = "lat";
    String longitude = "long";
    String comment = "comment";
    String priceDetected = "priceDetected";
    String agents = "agents";
    String emailAddress = "email_address";
    String workEmail = "work_email";
    String workPhone = "work_phone";
    String sysId = "sys_id";
    String agent = "agent";
    String created_by = "created_by";
    String updated_by = "updated_by";
    String updated_time = "updated_time";
    String response = "response";
    String propCount = "propCount";
    String reqCount = "reqCount";
    String user_role = "user_role";
    String mutualFriends = "MF";
    String media_url = "media_url";
    String media_id = "media_id";
    String entity_id = "entity_id";
    String file_type_id = "file_type_id";
    String contactName = "contact_name";
    String priority = "priority";
    String attribute_unitType = "attribute_unitType";
    /**
     * created_byname is "contact_name", the same key as contactName, not a created-by field of its
     * own.
     */
    String created_byname = "contact_name";
    String created_time = "created_time";
    String requested_time = "requested_time";
    String assignedTo = "assigned_to";
    String requested_by = "requested_by";
    String userType = "user_type";
    String userCityId = "id";
    String userCityName = "name";
    String userLocationName = "name";
    String userLocationId = "id";
    String participants = "participants";
    /**
     * createdTime duplicates created_time; both are "created_time".
     */
    String createdTime = "created_time";
    String url = "url";
    String PROP_ID = "prop_id";
    String group_location = "name";
    String group_id = "group_id";
    String group_cityid = "city_id";
    String isactive = "isactive";
    String main_image_url = "prop_photo_url";
    /**
     * trending_id is "group_id", the same key as group_id.
     */
    String trending_id = "group_id";
    String imageURL = "photo_url";
    String deal_bg = "deal_bg";
    String categoryId = "category_id";
    String subCat = "sub_cat";
    String gossip_bg = "gossip_bg";
    /**
     * Several quikr keys reuse plain values: quikrId is "id", quikrName "name" and quikrMessage
     * "message", matching id, name and message.
     */
    String quikrId="id";
    String quikrLocalities="localities";
    String quikrProjects="projects";
    String quikrName="name";
    String quikrquery="query";
    String quikrCount="count";
    String quikrKeyword="term";
    /**
     * cityId, city_id and group_cityid are all "city_id", while cityID ("cityID") and quikrCityId
     * ("cityId") are separate keys.
     */
    String cityId="city_id";
    String city_id = "city_id";
    String quikrCityId="cityId";
    String quikrStatusCode="statusCode";
    String quikrMessage="message";
    String quikrMediaKey="image";
    String tokenId = "tokenId";
    String wonobo_url = "wonobo_url";
    String model_name = "model_name";
    String model_id = "model_id";
    String attribute_intent = "attribute_intent";
    String attribute_No_of_Rooms = "attribute_No_of_Rooms";
    String minPrice = "minPrice";
    String maxPrice = "maxPrice";
    String propertyFilterCond = "pf";
    /**
     * minSize/maxSize and minsize/maxsize differ only in case, as do minBudget/minbudget and
     * minBHK/minbhk. Each pair is two distinct keys, so the spelling has to match the payload
     * exactly.
     */
    String minSize = "minSize";
    String maxSize = "maxSize";
    String minsize = "minsize";
    String maxsize = "maxsize";
    String minbudget = "minbudget";
    String maxbudget = "maxbudget";
    String minbhk = "minbhk";
    String maxbhk = "maxbhk";
    String minBudget = "minBudget";
    String maxBudget = "maxBudget";
    String minBHK = "minBHK";
    String maxBHK = "maxBHK";
    String entity_name = "entity_name";
    String entity_type_id = "entity_type_id";
    String entity_type = "entity_type";
    String profileStatus = "profile_status";
    String profilePhotoPath = "profile_photo_path";
    String date = "date";
    String locationName = "location_name";
    String profilePhotoName = "profile_photo_name";
    String facebookToken = "facebook_token";
    String profilePhotoSocial = "profile_photo_sl";
    String localityID = "localityID";
    String comments = "comments";
    String like_count = "like_count";
    String comment_count = "comment_count";
    String mobileNumber = "mobile_number";
    String password = "password";
    String googleToken = "google_token";
    String facebookId = "facebook_id";
    String googleId = "google_id";
    String profilePhoto = "profile_photo";
    String platform = "platform";
    String parentID = "parentID";
    String pivot = "pivot";
    String myId = "my_id";
    /**
     * The name property_multi_Photo maps to "file_name", not to any photo-named key.
     */
    String property_multi_Photo = "file_name";
    String header = "header";
    String footer = "footer";
    String project = "project";
    String projectId = "project_id";
    String project_location = "project_location";
    String requirement_id = "requirement_id";
    String project_name = "project_name";
}
