package com.github.houbb.bytekit.tool.example;

import com.github.houbb.bytekit.tool.utils.AgentHelper;
import com.github.houbb.bytekit.tool.utils.DecompilerHelper;

/**
 * 示例：增强一个已加载的类，调用它，再打印增强后的源码
 */
public class ExampleMain {

    public static void main(String[] args) {
        // This must run before the call below, or hello runs unenhanced and prints only its
        // result.
        byte[] bytes = AgentHelper.reTransform(SampleTarget.class, SampleInterceptor.class, "hello");
        System.out.println(new SampleTarget().hello("bytekit"));
        System.out.println(DecompilerHelper.decompile(bytes));
    }

}
