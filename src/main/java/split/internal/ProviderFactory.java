/*
 * Wraps a Context provider. The only constructor fixes kind at 3, so a() always takes the default
 * branch, fetching a Context from the wrapped provider and passing it to a new g0 on every call.
 */
package split.internal;

import android.content.Context;

import com.google.android.play.core.internal.e1;
import com.google.android.play.core.internal.j0;
import com.google.android.play.core.splitinstall.g0;

public final class ProviderFactory implements e1<Object> {

    private final e1 provider;

    private final int kind;

    public static ProviderFactory create(e1<Context> provider) {
        return new ProviderFactory(provider, null);

    }

    @Override
    public final Object a() {
        switch(kind) {
            case 0:
                EmptyHolder holder = (EmptyHolder) provider.a();
                j0.k(holder);
                return holder;
            case 1:
                ((ContextProvider) provider).getContext();
                throw null;
            case 2:
                ((ContextProvider) provider).getContext();
                throw null;
            default:

                // Runs on every call, so each a() call fetches a fresh Context and builds a new g0
                // rather than caching one.
                Context context = (Context) provider.a();

                return new g0(context);
        }
    }

    public ProviderFactory(e1<Context> provider, short[] marker) {
        kind = 3;

        this.provider = provider;
    }
}
