package net.dordevo.gate;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "net.dordevo.gate";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 220206;
    public static final String VERSION_NAME = "220206";
}
