package com.telralin.crossme;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.telralin.crossmecolor.premium";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "playPremiumColor";
    public static final int VERSION_CODE = 124;
    public static final String VERSION_NAME = "2.4.16";
}
