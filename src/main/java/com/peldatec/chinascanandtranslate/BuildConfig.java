package com.peldatec.chinascanandtranslate;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.peldatec.chinascanandtranslate";
  public static final String BUILD_TYPE = "debug";
  public static final String VERSION_NAME = "2.2.1";
  public static final int VERSION_CODE = 14;
  public static final boolean IS_STORE_VERSION = true;
}
