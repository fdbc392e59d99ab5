// Stand-in for a Play Core internal interface (Play Core is not served under these names): a
// provider of one value.
package com.google.android.play.core.internal;

public interface e1<T> {
    T a();
}
