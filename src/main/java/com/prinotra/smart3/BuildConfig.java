package com.prinotra.smart3;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.prinotra.smart3";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 983;
    public static final String VERSION_NAME = "0.9.8.3";
}
