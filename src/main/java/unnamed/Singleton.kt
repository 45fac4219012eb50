package unnamed

/**
 * No members; instance is built once when the companion loads.
 */
class Singleton
{
    companion object
    {
        // Create a single static instance
        @JvmField
        val instance: Singleton = Singleton()
    }
}
