/*
 * Tests the agent helpers on SampleTarget and SampleInterceptor: installing or attaching an agent,
 * building enhanced bytes three ways, retransforming the loaded class, and rejecting bad input.
 * Enhanced bytes are checked with ASM without being run, while reTransformTest runs the live class
 * and reads SampleInterceptor.CALLS. attachTest counts attaches through the system property that
 * MarkAgent sets.
 */
package com.github.houbb.bytekit.tool.utils;

import com.alibaba.bytekit.utils.AsmUtils;
import com.alibaba.deps.org.objectweb.asm.tree.AbstractInsnNode;
import com.alibaba.deps.org.objectweb.asm.tree.MethodInsnNode;
import com.alibaba.deps.org.objectweb.asm.tree.MethodNode;
import com.github.houbb.bytekit.tool.example.SampleInterceptor;
import com.github.houbb.bytekit.tool.example.SampleTarget;
import com.github.houbb.bytekit.tool.exception.ByteKitException;
import net.bytebuddy.agent.ByteBuddyAgent;
import org.junit.Assert;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

public class AgentHelperTest {

    @Test
    public void installTest() {
        // The only requirement here is that ByteBuddyAgent reports an Instrumentation afterwards.
        AgentHelper.installOrAttach("", "");
        Assert.assertNotNull(ByteBuddyAgent.getInstrumentation());
    }

    @Test
    public void attachTest() throws Exception {
        // Builds an agent jar with no classes whose manifest only names MarkAgent as Agent-Class,
        // so MarkAgent is loaded from the test classpath.
        File jar = File.createTempFile("mark-agent", ".jar");
        jar.deleteOnExit();
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().putValue("Agent-Class", MarkAgent.class.getName());
        new JarOutputStream(new FileOutputStream(jar), manifest).close();
        // The runtime name usually has the form "12345@host", so the text before '@' is used as
        // this JVM's pid.
        String pid = ManagementFactory.getRuntimeMXBean().getName().split("@")[0];

        // Each agentmain run adds one to the mark. So 1 after AttachHelper.attach and 2 after
        // installOrAttach shows that both really attached the jar.
        AttachHelper.attach(jar.getPath(), pid);
        Assert.assertEquals("1", System.getProperty(MarkAgent.MARK));
        AgentHelper.installOrAttach(jar.getPath(), pid);
        Assert.assertEquals("2", System.getProperty(MarkAgent.MARK));
    }

    @Test
    public void enhanceTest() throws Exception {
        // The class is read back unchanged, to feed the two byte-array overloads.
        byte[] raw = AsmUtils.toBytes(AsmUtils.loadClass(SampleTarget.class));
        byte[][] results = {
                AgentHelper.getEnhanceBytes(SampleTarget.class, SampleInterceptor.class, "hello"),
                AgentHelper.getEnhanceBytes(raw, SampleInterceptor.class, "hello"),
                AttachHelper.getEnhanceBytes(raw, SampleInterceptor.class, "hello")
        };
        // Every path must enhance hello and leave bye alone.
        for(byte[] bytes : results) {
            Assert.assertTrue(callsInterceptor(bytes, "hello"));
            Assert.assertFalse(callsInterceptor(bytes, "bye"));
        }
    }

    @Test
    public void reTransformTest() {
        AgentHelper.reTransform(SampleTarget.class, SampleInterceptor.class, "hello");
        // Clearing after the retransform leaves only the lines from the single call below.
        SampleInterceptor.CALLS.clear();

        Assert.assertEquals("hello tool", new SampleTarget().hello("tool"));
        Assert.assertEquals(Arrays.asList("enter hello [tool]", "exit hello hello tool"), SampleInterceptor.CALLS);
    }

    @Test
    public void errorTest() {
        try {
            AgentHelper.getEnhanceBytes(SampleTarget.class, SampleInterceptor.class, "hello", "missing");
            Assert.fail();
        } catch (ByteKitException e) {
            String messages = "";
            // Joins the messages of the whole cause chain, because the "not found" text may sit on
            // a nested cause and not on the ByteKitException itself.
            for(Throwable cause = e; cause != null; cause = cause.getCause()) {
                messages += cause.getMessage();
            }
            Assert.assertTrue(messages.contains("methodName missing not found in class "
                    + "com/github/houbb/bytekit/tool/example/SampleTarget"));
        }
        try {
            // Giving no method names at all must also fail with ByteKitException.
            AgentHelper.getEnhanceBytes(SampleTarget.class, SampleInterceptor.class);
            Assert.fail();
        } catch (ByteKitException expected) {
        }
        try {
            // An empty jar path must be rejected with IllegalArgumentException.
            AttachHelper.attach("", "1");
            Assert.fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    /**
     * Checks every method with this name, overloads included, for a call whose owner's internal
     * name ends in SampleInterceptor. It returns false when no method has that name.
     */
    private static boolean callsInterceptor(byte[] bytes, String methodName) {
        for(MethodNode methodNode : AsmUtils.toClassNode(bytes).methods) {
            if(!methodNode.name.equals(methodName)) {
                continue;
            }
            for(AbstractInsnNode insn : methodNode.instructions) {
                if(insn instanceof MethodInsnNode && ((MethodInsnNode) insn).owner.endsWith("SampleInterceptor")) {
                    return true;
                }
            }
        }
        return false;
    }

}
