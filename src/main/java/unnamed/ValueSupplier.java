package unnamed;

import dagger.internal.Preconditions;

public final class ValueSupplier implements Supplier<String> {

    /**
     * Static: returns ValueSource's value after Preconditions' not-null check.
     */
    public static String fetchValue() {
        return Preconditions.checkNotNullFromProvides(ValueSource.get());
    }

    @Override
    public String get() {
        return fetchValue();
    }
}
