// Stand-in for a Play Core split-install class (Play Core is not served under these names): made
// from a context, which it keeps.
package com.google.android.play.core.splitinstall;

import android.content.Context;

public class g0 {
    private final Context context;

    public g0(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
