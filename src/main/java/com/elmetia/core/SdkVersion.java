/*
 * Compile-time constants for the SDK's version and server region, with static getters. getRegion
 * and getServerRegion return the same REGION, which is 0 in this build.
 */
package com.elmetia.core;

/**
 * This build of the SDK: its version, sent with each request, and the region of its servers and
 * sign-in services (0 China, 1 international).
 */
public class SdkVersion {
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final int REGION = 0;

    public static int getVersionCode() {
        return VERSION_CODE;
    }

    public static String getVersionName() {
        return VERSION_NAME;
    }

    public static int getRegion() {
        return REGION;
    }

    public static int getServerRegion() {
        return REGION;
    }
}
