package com.solbetia.xcfd.event2;

/**
 * Codes of ValueEvent. Names that posters and listeners use for the same change share a value.
 */
public class EventCode {
    public static final int AVATAR_CHANGED = 1;
    public static final int NAME_CHANGED = 2;
    public static final int USER_NAME_CHANGED = NAME_CHANGED;
    public static final int IDENTITY_CHANGED = 3;
    public static final int IDENTITY_AUTHORIZED = IDENTITY_CHANGED;
    public static final int IDENTITY_VERIFIED = IDENTITY_CHANGED;
    public static final int FANS_CHANGED = 4;
    public static final int FOLLOWERS_COUNT_CHANGED = FANS_CHANGED;
    public static final int FOLLOWS_CHANGED = 5;
    public static final int FOLLOW_CHANGED = FOLLOWS_CHANGED;
    public static final int FOLLOWED_COUNT_CHANGED = FOLLOWS_CHANGED;
    public static final int FOLLOWED_USERS_COUNT_CHANGED = FOLLOWS_CHANGED;
    public static final int CACHE_CLEARED = 6;
    public static final int REFRESH = 7;
    public static final int REFRESH_TASKS = REFRESH;
    public static final int REFRESH_INTEGRAL = REFRESH;
    public static final int MISSION_CLAIMED = REFRESH;
    public static final int NOVICE_PACK_CLAIMED = REFRESH;
    public static final int USER_CHANGED = 8;
    public static final int USER_UPDATED = USER_CHANGED;
    public static final int USER_INFO_CHANGED = USER_CHANGED;
    public static final int PHONE_CHANGED = 9;
    public static final int USER_PHONE_CHANGED = PHONE_CHANGED;
    public static final int EMAIL_CHANGED = 10;
    public static final int VIDEO_CHANGED = 11;
    public static final int VIDEO_DETAIL = VIDEO_CHANGED;
    public static final int CODE_VIDEO_KYC = 12;
    public static final int TYPE_LIVE_CUSTOMER = 13;
}
