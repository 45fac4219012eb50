/*
 * Declares registration and removal of listeners and interceptors for events of type T.
 */
package unnamed;

public interface Listenable<T> {
	void addListener(Listener<T> listener);

	void removeListener(Listener<T> listener);

	void addInterceptor(Listener<T> interceptor);

	void removeInterceptor(Listener<T> interceptor);
}
