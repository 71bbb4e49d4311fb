package org.rennenix.miliu;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "org.rennenix.miliu";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 24;
    public static final String VERSION_NAME = "0.0.24";
    // Field from product flavor: 91
    public static final String FLAVOR = "_91";
}
