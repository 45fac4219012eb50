package unnamed

import java.util.Observable

/**
 * A boolean user setting that screens observe; [currentValue] is the last value written.
 */
abstract class BooleanSetting : Observable() {
    protected var currentValue: Boolean? = null

    abstract var value: Boolean

    /** Tells the observers [value] (Observable only notifies after setChanged). */
    fun notifyValue(value: Any?) {
        setChanged()
        notifyObservers(value)
    }
}
