/*
 * Holds a StateRecord and combines the previous, current and applied records into one resulting
 * record.
 */
package unnamed

import androidx.compose.runtime.snapshots.StateRecord

interface SnapshotMerger {
    var value: StateRecord

    fun mergeRecords(
        previous: StateRecord?,
        current: StateRecord?,
        applied: StateRecord
    ): StateRecord
}
