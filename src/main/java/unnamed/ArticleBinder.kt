package unnamed

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.solnofen.fxtrade.ReferenceTimeTextView

/**
 * Fills a news row (list row or article header) from a news item or article.
 */
object ArticleBinder {
    @JvmStatic
    fun bind(
        item: SourceContent,
        context: Context,
        row: View,
        chevron: View?,
        icon: ImageView?,
        title: TextView,
        summary: TextView?,
        source: TextView?,
        time: ReferenceTimeTextView?,
        status: TextView?,
        subscribed: Boolean
    ) {
        if (item is NewsArticle) {
            title.text = item.headline
            summary?.text = item.preview
            summary?.visibility = if (item.preview.isEmpty()) View.GONE else View.VISIBLE
        } else {
            title.text = item.content
            summary?.visibility = View.GONE
        }
        source?.text = item.source
        time?.setReferenceTime(item.timestampMillis)
        // The alert status label is filled by the list's callbacks; it shows only for subscribed sources.
        status?.visibility = if (subscribed) View.VISIBLE else View.GONE
        chevron?.visibility = if (item is NewsArticle && !item.isOpenable()) View.INVISIBLE else View.VISIBLE
        icon?.visibility = View.VISIBLE
    }
}
