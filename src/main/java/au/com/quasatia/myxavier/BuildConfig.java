package au.com.quasatia.myxavier;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
