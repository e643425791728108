/*
 * Stand-in for the heaven utility library's CollectionUtil: only the members this project calls.
 */
package com.github.houbb.heaven.util.util;

import java.util.Collection;

/**
 * 集合工具
 */
public final class CollectionUtil {

    private CollectionUtil() {
    }

    /**
     * 是否为空
     * @param collection 集合
     * @return null 或者没有元素时为 true
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

}
