/*
 * Null-safe emptiness test: null and zero-length strings both count as empty.
 */
package com.elvano.yad.util;

/**
 * \brief 字符串判空函数
 */
public class MiscUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
