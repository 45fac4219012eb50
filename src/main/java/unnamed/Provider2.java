package unnamed;

/** A factory of one provided type (the form a generated provider of the component takes). */
public interface Provider2<T> {
}
