package vn.briveren.ott;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "vn.vinaphone.ott";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.0.9";
  public static final int VERSION_CODE = 609;
}
