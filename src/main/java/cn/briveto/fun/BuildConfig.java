package cn.briveto.fun;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.briveto.fun";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "qihu_0001";
  public static final int VERSION_CODE = 47;
  public static final String VERSION_NAME = "build 0.1.1.8";
  public static final String CHANNEL = "360_0001";
}
