/*
 * A checked exception that holds a numeric error code and an ErrorLevel beside its message.
 * Callbacks such as SupportCallback's onFailure receive it, and MissingActivity shows its message.
 */
package com.veldavex.sdk.exception;

/**
 * An SDK error with its code and level, handed to the callbacks.
 */
public class OTException extends Exception {
    private final int code;
    private final ErrorLevel level;

    public OTException(int code, String message, ErrorLevel level) {
        super(message);
        this.code = code;
        this.level = level;
    }

    public int getCode() {
        return code;
    }

    public ErrorLevel getLevel() {
        return level;
    }

    @Override
    public String toString() {
        // With code 7, level ERROR and message "x", this gives "OTException 7 (ERROR): x".
        return "OTException " + code + " (" + level + "): " + getMessage();
    }
}
