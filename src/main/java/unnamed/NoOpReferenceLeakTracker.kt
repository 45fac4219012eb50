/*
 * Reports itself as disabled and ignores every reported leak, so tracking costs nothing.
 */
package unnamed

import com.facebook.common.references.SharedReference

/**
 * A tracker that does nothing.
 */
internal class NoOpReferenceLeakTracker : ReferenceLeakTracker {
    override fun isEnabled(): Boolean {
        return false
    }

    public override fun trackLeak(reference: SharedReference<Any?>, stacktrace: Throwable?) = Unit
}
