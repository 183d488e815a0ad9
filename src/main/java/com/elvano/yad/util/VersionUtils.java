/*
 * Reports the build flavour by comparing a fixed build tag, here "release", against each flavour
 * name, so only isReleaseVersion returns true.
 */
package com.elvano.yad.util;

/**
 * \brief 版本编译工具类
 */
public class VersionUtils {

    // release版本
    public static boolean isReleaseVersion() {
        return "release".equals("release");
    }

    // pre版本
    public static boolean isPreVersion() {
        return "release".equals("pre");
    }

    // debug版本
    public static boolean isDebugVersion() {
        return "release".equals("debug");
    }
}
