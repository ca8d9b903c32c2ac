package com.quavavio.threedsv2;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final boolean DEBUG_MODE = false;

  public static final int VERSION_CODE = 1;

  public static final String VERSION_NAME = com.quavavio.threedsv2.Application.decryptString("");

  public static final String APPLICATION_ID = com.quavavio.threedsv2.Application.decryptString("");

  public static final String BUILD_TYPE = com.quavavio.threedsv2.Application.decryptString("");

  public static final String FLAVOR = com.quavavio.threedsv2.Application.decryptString("");
}
