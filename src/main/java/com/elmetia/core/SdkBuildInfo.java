package com.elmetia.core;

/**
 * SdkVersion under the name SocialApi uses.
 */
public class SdkBuildInfo extends SdkVersion {
}
