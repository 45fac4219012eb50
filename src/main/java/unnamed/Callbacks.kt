/*
 * Interface declaring two parameterless callbacks that return nothing, for implementers to define.
 */
package unnamed

interface Callbacks {
    fun onFirst()
    fun onSecond()
}
