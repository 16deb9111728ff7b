package com.velsatro.vmobile;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "br.com.verga.vmobile.fasa";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fasa";
  public static final int VERSION_CODE = 21003;
  public static final String VERSION_NAME = "2.10.3";
}
