/*
 * Passes every SaveableStateRegistry call unchanged to the wrapped registry and adds a dispose
 * method that runs the supplied callback. Providers registered through it belong to the wrapped
 * registry.
 */
package unnamed

import androidx.compose.runtime.saveable.SaveableStateRegistry

class SaveableStateRegistryWrapper(
    private val saveableStateRegistry: SaveableStateRegistry,
    private val onDispose: Function0<Unit>
) : SaveableStateRegistry {

    override fun canBeSaved(value: Any): Boolean {
        return saveableStateRegistry.canBeSaved(value)
    }

    override fun registerProvider(
        key: String,
        valueProvider: Function0<Any?>
    ): SaveableStateRegistry.Entry {
        return saveableStateRegistry.registerProvider(key, valueProvider)
    }

    override fun performSave(): Map<String, List<Any?>> {
        return saveableStateRegistry.performSave()
    }

    override fun consumeRestored(key: String): Any? {
        return saveableStateRegistry.consumeRestored(key)
    }

    /**
     * Only runs onDispose: it unregisters nothing, and each call runs the callback again.
     */
    fun dispose() {
        onDispose()
    }
}
