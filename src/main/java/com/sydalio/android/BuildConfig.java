package com.sydalio.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.sydalio.android";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "4.0.199";
}
