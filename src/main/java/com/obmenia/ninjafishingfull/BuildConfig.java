package com.obmenia.ninjafishingfull;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public final static boolean DEBUG = false;
  public final static String APPLICATION_ID = "com.obmenia.ninjafishingfull";
  public final static String BUILD_TYPE = "release";
  public final static int VERSION_CODE = 61088;
  public final static String VERSION_NAME = "2.8.6";
}
