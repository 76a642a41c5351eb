package com.zalroria.magnet;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.zalroria.magnet";
    public static final String BUILD_DATE = "11:47 AM 17/12/2025";
    public static final String BUILD_FLAVOR = "apk";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "apk";
    public static final int VERSION_CODE = 164;
    public static final String VERSION_NAME = "1.1.164";
}
