package unnamed;

// Creates instances of a class through its no-argument constructor
public final class InstanceFactory<T> {

   public final Class<T> type;

   public InstanceFactory(final Class<T> type) {
      this.type = type;
   }

   public static <T> InstanceFactory<T> of(final Class<T> type) {
      return new InstanceFactory<>(type);
   }

   public T create() {
      try {
         return type.getDeclaredConstructor().newInstance();
      } catch (Throwable e) {
         // Reflection exceptions, checked ones included, escape undeclared; the throw only
         // satisfies the compiler.
         throw rethrow(e);
      }
   }

   // Rethrows any throwable unchanged without having to declare it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
      // The cast is erased, so the throwable passes through unchanged.
      throw (T) e;
   }
}
