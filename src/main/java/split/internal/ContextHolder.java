/*
 * Supplies the getContext call that ContextProvider makes on its held instance.
 */
package split.internal;

import android.content.Context;

final class ContextHolder {
    final Context getContext() {
        throw null;
    }
}
