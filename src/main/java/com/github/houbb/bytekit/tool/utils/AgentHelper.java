/*
 * Rewrites the bytecode of chosen methods by weaving an interceptor class's advice into them, and
 * can push the rewritten class into the running JVM. Loading this class installs an
 * instrumentation agent in the current process through its static block, and reTransform depends
 * on that agent. Both public getEnhanceBytes overloads turn their input into an ASM ClassNode and
 * delegate to the private overload. That overload parses the interceptor once, finds each
 * requested method by exact name and applies every parsed processor to it before serializing the
 * node. Failures surface as ByteKitException.
 */
package com.github.houbb.bytekit.tool.utils;

import com.alibaba.bytekit.asm.MethodProcessor;
import com.alibaba.bytekit.asm.interceptor.InterceptorProcessor;
import com.alibaba.bytekit.asm.interceptor.parser.DefaultInterceptorClassParser;
import com.alibaba.bytekit.utils.AgentUtils;
import com.alibaba.bytekit.utils.AsmUtils;
import com.alibaba.deps.org.objectweb.asm.tree.ClassNode;
import com.alibaba.deps.org.objectweb.asm.tree.MethodNode;
import com.github.houbb.bytekit.tool.exception.ByteKitException;
import com.github.houbb.heaven.util.common.ArgUtil;
import com.github.houbb.heaven.util.lang.StringUtil;
import com.github.houbb.heaven.util.util.CollectionUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.bytebuddy.agent.ByteBuddyAgent;

/**
 * 基于 agent 的字节码增强工具
 * @see #installOrAttach(String, String)
 */
public final class AgentHelper {

    /**
     * 类加载时安装 agent
     */
    static {
        // Runs once when the class is first initialized, so every static method here starts with
        // the agent already installed in this JVM.
        AgentUtils.install();
    }

    /**
     * 安装或者连接
     * @param attachJarPath 连接的 jar 包路径
     * @param pid 进程 pid，注意只能是相同用户。
     */
    public static void installOrAttach(final String attachJarPath, final String pid) {
        // The local install is taken only when both arguments are empty; if either one is given,
        // both go to the Byte Buddy attach call, which loads the jar as an agent into process pid.
        if(StringUtil.isEmpty(attachJarPath) && StringUtil.isEmpty(pid)) {
            AgentUtils.install();
            return;
        }

        ByteBuddyAgent.attach(new File(attachJarPath), pid);
    }

    /**
     * 获取增强之后的字节码
     * @param classNode 基本信息
     * @param interceptorClass 拦截器类
     * @param methodNames 方法名称列表
     * @return 结果字节码
     */
    private static byte[] getEnhanceBytes(ClassNode classNode, final Class<?> interceptorClass,
                                          String... methodNames) {
        try{
            // 参数校验
            ArgUtil.notNull(classNode, "classNode");
            ArgUtil.notNull(interceptorClass, "interceptorClass");
            ArgUtil.notEmpty(methodNames, "methodNames");

            // 拦截器字节码信息
            DefaultInterceptorClassParser interceptorClassParser = new DefaultInterceptorClassParser();
            // Parsed once and reused for every method name, so each requested method receives the
            // same processors in the same order.
            List<InterceptorProcessor> processors = interceptorClassParser.parse(interceptorClass);

            // 获取方法
            Map<String, MethodNode> methodNodeMap = buildMethodNodeMap(classNode);

            // 逐个方法信息增强
            for(String methodName : methodNames) {
                // 获取当前 method node
                MethodNode methodNode = methodNodeMap.get(methodName);
                // When a later name is missing, earlier names in methodNames have already been
                // processed on this node; the exception thrown here is caught below and reaches
                // the caller as the cause of another ByteKitException.
                if(methodNode == null) {
                    String tipsFormat = "methodName %s not found in class %s";
                    throw new ByteKitException(String.format(tipsFormat, methodName, classNode.name));
                }

                MethodProcessor methodProcessor = new MethodProcessor(classNode, methodNode);
                // 逐个添加拦截器
                for(InterceptorProcessor interceptor : processors) {
                    interceptor.process(methodProcessor);
                }
            }
            // Serializes the whole class node, including methods that were not requested, into the
            // returned class bytes.
            return AsmUtils.toBytes(classNode);
        } catch (Exception exception) {
            throw new ByteKitException(exception);
        }
    }

    /**
     * 获取增强之后的字节码
     * @param rawClass 原始类
     * @param interceptorClass 拦截器类
     * @param methodNames 方法名称列表
     * @return 结果字节码
     */
    public static byte[] getEnhanceBytes(Class<?> rawClass, final Class<?> interceptorClass,
                                          String... methodNames) {
        try{
            ArgUtil.notNull(rawClass, "rawClass");
            ArgUtil.notNull(interceptorClass, "interceptorClass");
            ArgUtil.notEmpty(methodNames, "methodNames");

            ClassNode classNode = AsmUtils.loadClass(rawClass);
            // Reads rawClass into an ASM tree so it can share the enhancement path with the
            // byte-array overload.
            return getEnhanceBytes(classNode, interceptorClass, methodNames);
        } catch (Exception exception) {
            throw new ByteKitException(exception);
        }
    }

    /**
     * 获取增强之后的字节码
     * @param bytes 原始字节列
     * @param interceptorClass 拦截器类
     * @param methodNames 方法名称列表
     * @return 结果字节码
     */
    public static byte[] getEnhanceBytes(byte[] bytes, final Class<?> interceptorClass,
                                         String... methodNames) {
        try{
            ArgUtil.notNull(bytes, "bytes");
            ArgUtil.notNull(interceptorClass, "interceptorClass");
            ArgUtil.notEmpty(methodNames, "methodNames");

            // Parses the raw class bytes into an ASM tree; bytes that cannot be parsed fail here
            // and come back wrapped in ByteKitException.
            ClassNode classNode = AsmUtils.toClassNode(bytes);
            return getEnhanceBytes(classNode, interceptorClass, methodNames);
        } catch (Exception exception) {
            throw new ByteKitException(exception);
        }
    }

    /**
     * 增强类的处理方法
     *
     * @param rawClass 原始类
     * @param interceptorClass 拦截器
     * @param methodNames 方法
     * @return 结果字节码
     */
    public static byte[] reTransform(Class<?> rawClass, Class<?> interceptorClass,
                                      String... methodNames) {
        try {
            // Argument checks and enhancement come first, so a bad method name throws before the
            // running class is touched.
            byte[] bytes = getEnhanceBytes(rawClass, interceptorClass, methodNames);

            // 重新转换类
            AgentUtils.reTransform(rawClass, bytes);
            return bytes;
        } catch (Exception e) {
            throw new ByteKitException(e);
        }
    }

    /**
     * 构建 method node map
     *
     * 方法名称，只能精确匹配。
     *
     * @param classNode 类信息
     * @return 方法名称与方法节点的映射
     */
    private static Map<String, MethodNode> buildMethodNodeMap(ClassNode classNode) {
        final List<MethodNode> methodNodeList = classNode.methods;

        if(CollectionUtil.isEmpty(methodNodeList)) {
            // With an empty map, every lookup in the caller fails with the not-found message.
            return Collections.emptyMap();
        }

        // Keyed by simple name only, so overloads collide and put keeps the last one in
        // classNode.methods; for example, methods foo() then foo(int) leave foo mapped to
        // foo(int), and only that overload gets enhanced.
        Map<String, MethodNode> resultMap = new HashMap<>(methodNodeList.size());
        for(MethodNode methodNode : methodNodeList) {
            resultMap.put(methodNode.name, methodNode);
        }
        return resultMap;
    }

    /**
     * 根据类名获取对应的类
     *
     * @param className 类名
     * @return 结果
     */
    private static Class getClassByName(String className) {
        try {
            // Turns an internal name such as java/util/List into java.util.List, then loads it
            // with the caller's class loader; a missing class is rethrown as RuntimeException.
            return Class.forName(className.replace('/', '.'));
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

}
