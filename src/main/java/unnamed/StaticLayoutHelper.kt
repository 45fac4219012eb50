package unnamed

import android.text.StaticLayout

// This class includes a small subset of APIs that must reference Android API 26 or above.
class StaticLayoutHelper {
    companion object {
        @JvmField
        val instance: StaticLayoutHelper = StaticLayoutHelper()

        @JvmStatic
        fun setJustification(
            builder: StaticLayout.Builder,
            justificationMode: Int
        ) {
            // This builder method exists only from API 26, so callers must check first.
            builder.setJustificationMode(justificationMode)
        }
    }
}
