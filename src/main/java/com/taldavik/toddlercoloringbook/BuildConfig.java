package com.taldavik.toddlercoloringbook;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.taldavik.toddlercoloringbook";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2441032;
  public static final String VERSION_NAME = "1.0.3.2";
}
