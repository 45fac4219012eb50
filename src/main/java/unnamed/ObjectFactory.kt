/*
 * Returns a new Instance on each call, built without arguments.
 */
package unnamed

fun createInstance(): Instance = Instance()
