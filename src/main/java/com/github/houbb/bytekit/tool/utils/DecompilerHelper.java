package com.github.houbb.bytekit.tool.utils;

import com.alibaba.bytekit.utils.Decompiler;
import com.github.houbb.bytekit.tool.exception.ByteKitException;
import com.github.houbb.heaven.util.util.ArrayPrimitiveUtil;

import java.io.IOException;

/**
 * 反编译工具
 */
public class DecompilerHelper {

    /**
     * 基于 bytes，转换为反编译的信息
     * @param bytes 字节码
     * @return 反编译结果，字节码为空时返回 null
     */
    public static String decompile(byte[] bytes) {
        try {
            if(ArrayPrimitiveUtil.isEmpty(bytes)) {
                return null;
            }

            return Decompiler.decompile(bytes);
        } catch (IOException e) {
            // The checked IOException is rethrown unchecked, keeping the original as cause.
            throw new ByteKitException(e);
        }
    }

}
