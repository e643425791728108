/*
 * Stand-in for the heaven utility library's StringUtil: only the members this project calls.
 */
package com.github.houbb.heaven.util.lang;

/**
 * 字符串工具
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * 是否为空
     * @param string 字符串
     * @return null 或者空字符串时为 true
     */
    public static boolean isEmpty(String string) {
        return string == null || string.isEmpty();
    }

}
