package com.ai.assistance.operit;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.ai.assistance.operit";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 39;

  public static final String VERSION_NAME = "1.9.1";

  public static final String GITHUB_CLIENT_ID = "YOUR_GITHUB_CLIENT_ID";

  public static final String GITHUB_CLIENT_SECRET = "YOUR_GITHUB_CLIENT_SECRET";
}
