package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.0.1";
  public static final int VERSION_CODE = 11;
}
