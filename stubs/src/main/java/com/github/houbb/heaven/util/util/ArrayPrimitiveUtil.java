/*
 * Stand-in for the heaven utility library's ArrayPrimitiveUtil: only the members this project calls.
 */
package com.github.houbb.heaven.util.util;

/**
 * 基本类型数组工具
 */
public final class ArrayPrimitiveUtil {

    private ArrayPrimitiveUtil() {
    }

    /**
     * 是否为空
     * @param bytes 字节数组
     * @return null 或者长度为 0 时为 true
     */
    public static boolean isEmpty(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

}
