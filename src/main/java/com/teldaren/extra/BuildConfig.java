package com.teldaren.extra;

/**
 * The build constants that a Gradle build would generate for this library. ExtraClassLoader reads
 * VERSION_CODE from the loaded dex to name and compare its exported zips.
 */
public final class BuildConfig {
    public static final int VERSION_CODE = 1;
}
