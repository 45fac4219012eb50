/*
 * Contract for setting and reading a checked flag per index.
 */
package unnamed

interface CheckableRow {
    fun setChecked(index: Int, isChecked: Boolean)

    fun isChecked(index: Int): Boolean
}
