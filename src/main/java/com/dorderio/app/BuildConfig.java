package com.dorderio.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dorderio.pdf";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pdfFree";
  public static final int VERSION_CODE = 5631;
  public static final String VERSION_NAME = "3.12.4";
  public static final String BASE_HTTPS_URL = "https://studio.example/";
}
