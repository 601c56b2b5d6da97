/*
 * Compile-time build constants for a release build with debugging off. VERSION_CODE_TEXT holds the
 * same 3010 as VERSION_CODE, but as a string.
 */
package com.pelbelor.english.aphone;

public final class AppConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.pelbelor.qlyy.aphone";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "qiaolian";
  public static final int VERSION_CODE = 3010;
  public static final String VERSION_NAME = "3.0.1";
  public static final boolean ENABLED = true;
  public static final String ABI_FILTER = "all";
  public static final String VERSION_CODE_TEXT="3010";
}
