/*
 * An agent whose agentmain adds one to the MARK system property each time it runs, starting from
 * 0, so tests can count attaches.
 */
package com.github.houbb.bytekit.tool.utils;

/**
 * 测试用 agent：每次 attach 时计数
 */
public class MarkAgent {

    public static final String MARK = "bytekit.tool.mark";

    public static void agentmain(String args) {
        System.setProperty(MARK, String.valueOf(Integer.getInteger(MARK, 0) + 1));
    }

}
