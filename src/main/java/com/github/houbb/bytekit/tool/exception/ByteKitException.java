/*
 * Unchecked exception that the helpers in this package throw, wrapping whatever failed, so callers
 * need no throws clauses; each constructor hands its arguments unchanged to RuntimeException.
 */
package com.github.houbb.bytekit.tool.exception;

/**
 * 自定义-ByteKit异常类信息
 */
public class ByteKitException extends RuntimeException {

    public ByteKitException() {
    }

    public ByteKitException(String message) {
        super(message);
    }

    public ByteKitException(String message, Throwable cause) {
        super(message, cause);
    }

    public ByteKitException(Throwable cause) {
        super(cause);
    }

    public ByteKitException(String message, Throwable cause,
                            boolean enableSuppression,
                            boolean writableStackTrace) {
        // Lets a caller switch off suppressed exceptions or stack trace capture.
        super(message, cause, enableSuppression, writableStackTrace);
    }

}
