package com.github.houbb.bytekit.tool.utils;

import com.alibaba.bytekit.utils.AsmUtils;
import com.github.houbb.bytekit.tool.example.SampleTarget;
import org.junit.Assert;
import org.junit.Test;

public class DecompilerHelperTest {

    @Test
    public void decompileTest() throws Exception {
        String source = DecompilerHelper.decompile(AsmUtils.toBytes(AsmUtils.loadClass(SampleTarget.class)));
        Assert.assertTrue(source.contains("class SampleTarget"));
        Assert.assertTrue(source.contains("public String hello("));
        // Both empty and null input must yield null rather than throwing.
        Assert.assertNull(DecompilerHelper.decompile(new byte[0]));
        Assert.assertNull(DecompilerHelper.decompile(null));
    }

}
