package com.application.mps;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.application.mps.mw";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "mw";
    public static final int VERSION_CODE = 63;
    public static final String VERSION_NAME = "1.63";
    public static final String API_SERVER_1 = "https://api-one.example";
    public static final String BRAND_NAME = "MW";
    public static final String API_SERVER_2 = "https://api-two.example";
}
