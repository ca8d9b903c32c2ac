package com.obrelia.mpl;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.obrelia.mpl";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Esso";
  public static final int VERSION_CODE = 116;
  public static final String VERSION_NAME = "4.1.4";
  // Fields from build type: release
  public static final boolean isBranchIOEnabled = true;
  public static final boolean isCrashlyticsEnabled = true;
  public static final boolean isFireBaseEnabled = true;
  public static final boolean iSDtBuild = false;
}
