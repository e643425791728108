/*
 * Stand-in for the heaven utility library's ArgUtil: only the members this project calls.
 */
package com.github.houbb.heaven.util.common;

import com.github.houbb.heaven.util.lang.StringUtil;

/**
 * 参数校验工具
 */
public final class ArgUtil {

    private ArgUtil() {
    }

    /**
     * 校验不为 null
     * @param object 对象
     * @param name 参数名称
     */
    public static void notNull(Object object, String name) {
        if(object == null) {
            throw new IllegalArgumentException(name + " can not be null!");
        }
    }

    /**
     * 校验字符串不为空
     * @param string 字符串
     * @param name 参数名称
     */
    public static void notEmpty(String string, String name) {
        if(StringUtil.isEmpty(string)) {
            throw new IllegalArgumentException(name + " can not be empty!");
        }
    }

    /**
     * 校验数组不为空
     * @param array 数组
     * @param name 参数名称
     */
    public static void notEmpty(Object[] array, String name) {
        if(array == null || array.length == 0) {
            throw new IllegalArgumentException(name + " can not be empty!");
        }
    }

}
