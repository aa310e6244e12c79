package com.ixvilio.mybuilding;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixvilio.mybuilding.public";
  public static final String BUILD_TYPE = "release";
  public static final String ENV = "release";
  public static final String CODEPUSH_KEY = "YOUR_CODEPUSH_DEPLOYMENT_KEY";
  public static final int VERSION_CODE = 2000026;
  public static final String VERSION_NAME = "2.4.7";
}
