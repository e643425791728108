/*
 * Only hello is named for enhancement, so bye stays plain for tests to compare against.
 */
package com.github.houbb.bytekit.tool.example;

/**
 * 待增强的示例类
 */
public class SampleTarget {

    public String hello(String name) {
        return "hello " + name;
    }

    public String bye() {
        return "bye";
    }

}
