package unnamed

import java.text.DateFormat
import java.util.Date

/** The date and time line of a news article: the default locale's medium date and short time. */
object NewsDateFormatter {
    fun format(timestampMillis: Long): String =
        DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(timestampMillis))
}
