package com.example.myapplication;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.example.myapplication";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = 10;
    public static final String VERSION_NAME = "1.0.0";
    public static final String API_BASE_URL = "https://www.app-backend.example/";
}
