/*
 * Decides whether the app runs as Flutter, RN or plain Android from checks on an `ALDeviceUtil`,
 * and maps each platform type to a numeric string code.
 */
package com.sydalio.android;

import androidx.annotation.Nullable;

public  class PlatformHelper {

    public enum PlatformType {
        AL_PLATFORM_TYPE_ANDROID,

        AL_PLATFORM_TYPE_FLUTTER,

        AL_PLATFORM_TYPE_RN;

        PlatformType() {}

        /**
         * Returns a new array in declaration order, so callers may modify it freely.
         */
        public static PlatformType[] allValues() {
            return new PlatformType[] {AL_PLATFORM_TYPE_ANDROID, AL_PLATFORM_TYPE_FLUTTER, AL_PLATFORM_TYPE_RN};
        }
    }

    public static final String ANDROID_TYPE_CODE = "8";
    public static final String FLUTTER_TYPE_CODE = "10";
    public static final String RN_TYPE_CODE = "11";

    public PlatformType getPlatformType(@Nullable ALDeviceUtil deviceUtil) {
        if (deviceUtil != null) {
            // Flutter assets are checked first, so a device that passes both checks reports
            // Flutter. A null util, or one that passes neither check, falls back to Android.
            if (deviceUtil.hasFlutterAssets()) {
                return PlatformType.AL_PLATFORM_TYPE_FLUTTER;
            } else if (deviceUtil.isSoLoaderPresent()) {
                return PlatformType.AL_PLATFORM_TYPE_RN;
            }
        }
        return PlatformType.AL_PLATFORM_TYPE_ANDROID;
    }

    public String getPlatformCode(PlatformType platformType) {
        switch (platformType) {
            case AL_PLATFORM_TYPE_ANDROID:
            // Any unlisted constant shares Android's code "8". A null `platformType` throws
            // `NullPointerException` at the switch.
            default:
                return ANDROID_TYPE_CODE;
            case AL_PLATFORM_TYPE_FLUTTER:
                return FLUTTER_TYPE_CODE;
            case AL_PLATFORM_TYPE_RN:
                return RN_TYPE_CODE;
        }
    }
}
