package unnamed

import android.content.res.Resources
import com.solnofen.fxtrade.core.model.R
import com.solnofen.fxtrade.gcm.processor.AlertProcessor

/**
 * The alerts shown under each notification key (a grouping id or a title), oldest first, and the
 * notification id each key posts under.
 */
object NotificationGroups {
    class Entry(val transactionId: String, val text: String)

    private val groups = HashMap<String, List<Entry>>()
    private val ids = HashMap<String, Int>()

    /**
     * The key's entries with this alert added last; null when the alert (same transaction id) is
     * already shown.
     */
    @JvmStatic
    @Synchronized
    fun entries(prefix: String, args: AlertProcessor.ParsedArgs): List<Entry>? {
        val current = groups[prefix].orEmpty()
        if (current.any { it.transactionId == args.transactionId }) {
            return null
        }
        return current + Entry(args.transactionId, args.notifyDetails)
    }

    @JvmStatic
    @Synchronized
    fun save(prefix: String, entries: List<Entry>) {
        groups[prefix] = entries
    }

    /** Forgets the key's entries, as when its notification is dismissed. */
    @JvmStatic
    @Synchronized
    fun clear(prefix: String) {
        groups.remove(prefix)
    }

    /** The key's notification id: a new one the first time a key is seen, the same one after. */
    @JvmStatic
    @Synchronized
    fun nextId(prefix: String): Int = ids.getOrPut(prefix) { ids.size + 1 }

    @JvmStatic
    fun summaryText(resources: Resources, details: String, count: Int): String =
        if (count > 1) resources.getString(R.string.you_have_x_new_alerts, count) else details
}
