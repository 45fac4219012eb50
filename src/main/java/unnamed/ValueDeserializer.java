package unnamed;

import java.lang.reflect.Type;

/**
 * Converts a serialized value into an object of the given type.
 */
public interface ValueDeserializer {
	<T> T deserialize( SerializedValue inStream, Type type );
}
