/*
 * An interceptor for the enhanced methods. Each hook turns the bound method name and its arguments
 * or return value into one line, prints it and adds it to CALLS, which tests clear and then
 * compare. For example, hello("tool") gives "enter hello [tool]" and then "exit hello hello tool".
 */
package com.github.houbb.bytekit.tool.example;

import com.alibaba.bytekit.asm.binding.Binding;
import com.alibaba.bytekit.asm.interceptor.annotation.AtEnter;
import com.alibaba.bytekit.asm.interceptor.annotation.AtExit;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 示例拦截器：打印并记录每次调用
 */
public class SampleInterceptor {

    /**
     * 调用记录
     */
    public static final List<String> CALLS = new CopyOnWriteArrayList<>();

    /**
     * With inline = false, the enhanced method keeps a call to this static method instead of
     * copying its body in. AgentHelperTest.callsInterceptor depends on that to find the hook.
     */
    @AtEnter(inline = false)
    public static void atEnter(@Binding.MethodName String methodName, @Binding.Args Object[] args) {
        log("enter " + methodName + " " + Arrays.toString(args));
    }

    @AtExit(inline = false)
    public static void atExit(@Binding.MethodName String methodName, @Binding.Return Object returnObject) {
        log("exit " + methodName + " " + returnObject);
    }

    private static void log(String line) {
        CALLS.add(line);
        System.out.println(line);
    }

}
