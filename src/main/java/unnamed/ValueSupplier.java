package unnamed;

public final class ValueSupplier implements Supplier<String> {

    /**
     * Static: returns ValueSource's value after Preconditions2's not-null check.
     */
    public static String fetchValue() {
        return Preconditions2.checkNotNull(ValueSource.get());
    }

    @Override
    public String get() {
        return fetchValue();
    }
}
