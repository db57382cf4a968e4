package com.rentevik.flashpoint;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "us.softpoint.flashpoint";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 1100;
  public static final String VERSION_NAME = "1.1";
  public static final String[] PRIMARY_SERVERS = new String[] {"https://lb.cloud-host.example:2351/", "https://node3.service-host.example:2351/", "https://node2.service-host.example:2351/", "https://node4.service-host.example:2351/", "https://node1.service-host.example:2351/", "https://service-host.example/"};
  public static final String BRAND = "ExampleBrand";
  public static final String APPLICATION = "DataPoint";
  public static final String DP_API_VERSION = "053";
  public static final String FP_API_VERSION = "v01";
}
