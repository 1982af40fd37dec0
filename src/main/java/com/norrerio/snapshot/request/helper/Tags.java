/*
 * Holds the key strings used in request parameters and JSON replies, such as EMAIL for the
 * register form and DATA for the upload reply's payload. The values are sent and matched exactly
 * as written, case included. FULL_SIZE_URI is "FullsizeUri" with a lowercase s, and LAT, LNG and
 * RADIUS are lowercase unlike the rest. Changing any value therefore changes what the server
 * receives or what is read back.
 */
package com.norrerio.snapshot.request.helper;

public class Tags
{
    public static final String IDENTIFIER = "Identifier";
    public static final String SOCIAL_TOKEN = "SocialToken";
    public static final String PROVIDER = "Provider";
    public static final String ACCESS_TOKEN = "AccessToken";
    public static final String DEVICE_TOKEN = "DeviceToken";
    public static final String IS_PHOTO_BOOTH = "isPhotoBooth";
    public static final String IS_ANDROID = "isAndroid";
    public static final String EMAIL = "Email";
    public static final String DATA = "Data";
    public static final String MESSAGE = "Message";
    public static final String DESCRIPTION = "Description";
    public static final String AUTHORIZATION_ERROR = "Authorization error";

    public static final String ID = "Id";
    public static final String HASHTAG = "Hashtag";
    public static final String LABEL = "Label";
    public static final String STATE = "State";
    public static final String TYPE = "Type";
    public static final String CODE = "Code";
    public static final String ITEMS = "Items";
    public static final String PAGE = "Page";
    public static final String PAGE_SIZE = "PageSize";
    public static final String TOTAL_COUNT = "TotalCount";
    public static final String THUMBNAIL_URI = "ThumbnailUri";
    public static final String FULL_SIZE_URI = "FullsizeUri";

    public static final String STATUS_200 = "200";

    public static final String LAT = "lat";
    public static final String LNG = "lng";
    public static final String RADIUS = "radius";
}
