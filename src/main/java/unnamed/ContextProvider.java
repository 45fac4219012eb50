/*
 * Supplies the Android Context held by its ContextHolder. Each call passes the fetched context to
 * ContextValidator.validate before returning it, and getAppContext returns the same value as
 * getContext, typed as Object.
 */
package unnamed;

import android.content.Context;

public final class ContextProvider implements ContextSource {

    public final ContextHolder provider;

    public ContextProvider(ContextHolder contextHolder) {
        this.provider = contextHolder;
    }

    @Override
    public final Object getAppContext() {
        Context context = this.provider.getContext();
        ContextValidator.validate(context);
        return context;
    }

    public final Context getContext() {
        Context context = this.provider.getContext();
        ContextValidator.validate(context);
        return context;
    }
}
