package com.welbebex.fscharge;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.jxd.jxdcharge";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "jxd";
  public static final int VERSION_CODE = 33;
  public static final String VERSION_NAME = "3.1.3";
  public static final String SOC_ID = "YOUR_SOC_ID";
  public static final String WX_ID = "YOUR_WX_APP_ID";
  public static final String BAIDUYUYIN_ID = "YOUR_BAIDU_SPEECH_APP_ID";
  public static final String HTTP_YSZC = "http://www.charge-operator.example/cpos/privacy-policy-opys.html";
  public static final String HTTP_YHXY = "http://www.charge-operator.example/cpos/privacy-policy-op.html";
  public static final String HTTP_BASE = "http://www.charge-operator.example/cpos/";
  public static final Integer appicon = R.drawable.appjxd;
  public static final Integer show = R.drawable.jxd_login;
  public static final Integer blue = R.drawable.jxd_home_map_point_blue;
  public static final Integer gray = R.drawable.jxd_home_map_point_gray;
  public static final Integer flow1 = R.drawable.jxd_flow_1;
  public static final Integer flow2 = R.drawable.jxd_flow_2;
  public static final Integer flow3 = R.drawable.jxd_flow_3;
  public static final Integer flow4 = R.drawable.jxd_flow_4;
  public static final Integer flow5 = R.drawable.jxd_flow_5;
}
