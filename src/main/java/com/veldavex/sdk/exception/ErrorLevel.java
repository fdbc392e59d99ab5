/*
 * Severities an OTException carries, read back through its getLevel.
 */
package com.veldavex.sdk.exception;

public enum ErrorLevel {
    ERROR,
    CRITICAL
}
