package com.landaria;

public final class BuildConfig {

  // Canvas-specific
  public final static boolean IS_XWALK = false;
  public static final String USER_AGENT_APPEND = " Canvas-Android";

  // Gradle-generated
  public static final String APPLICATION_ID = "com.sampleapp.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "slideNormalUniversal";
  public static final String FLAVOR_app = "slide";
  public static final String FLAVOR_cpu = "universal";
  public static final String FLAVOR_webview = "normal";
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final int VERSION_CODE = 20190424;
  public static final String VERSION_NAME = "1.1";
}
