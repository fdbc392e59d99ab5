// Stand-in for a Play Core internal helper (Play Core is not served under these names): k checks
// that a provided value is there.
package com.google.android.play.core.internal;

public final class j0 {
    private j0() {}

    public static <T> T k(T value) {
        if (value == null) {
            throw new NullPointerException("provided value is null");
        }
        return value;
    }
}
