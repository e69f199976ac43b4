package com.lannolix.app.kuc500;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lannolix.app.kuc500";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 92;
  public static final String VERSION_NAME = "1.92.1";
  @Deprecated
  public static final String PACKAGE_NAME = "com.lannolix.app.kuc500";
}
