/*
 * Both entry points, a() and getContext(), route through the held ContextHolder's getContext,
 * making that holder the one dependency of this class.
 */
package split.internal;

import android.content.Context;

import com.google.android.play.core.internal.e1;

public final class ContextProvider implements e1 {
    private ContextHolder contextHolder;

    @Override
    public final Object a() {
        getContext();
        throw null;
    }

    public final Context getContext() {
        this.contextHolder.getContext();
        throw null;
    }
}
