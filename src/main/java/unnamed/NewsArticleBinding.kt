/*
 * Inflates or binds the news_article layout and looks up each view once, so callers reach the
 * views as fields. inflate passes the parent and attach flag to the inflater, then binds the
 * result.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.solnofen.fxtrade.R
import com.solnofen.fxtrade.ReferenceTimeTextView

/** View binding of the layout news_article: one alert-feed item shown alone. */
class NewsArticleBinding private constructor(
    val root: View,
    val listitem: View,
    val closeButton: View?,
    val icon: ImageView,
    val sourceName: TextView,
    val headline: TextView,
    val summary: TextView,
    val time: ReferenceTimeTextView,
    val subscribe: TextView,
    val chevron: View,
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): NewsArticleBinding =
            bind(inflater.inflate(R.layout.news_article, parent, attachToParent))

        /**
         * Every view except closeButton is required, and a layout without one of them throws a
         * NullPointerException here. A missing close button leaves that field null.
         */
        @JvmStatic
        fun bind(root: View): NewsArticleBinding = NewsArticleBinding(
            root,
            root.findViewById(R.id.listitem)!!,
            root.findViewById(R.id.close_button),
            root.findViewById(R.id.icon)!!,
            root.findViewById(R.id.source_name)!!,
            root.findViewById(R.id.headline)!!,
            root.findViewById(R.id.summary)!!,
            root.findViewById(R.id.time)!!,
            root.findViewById(R.id.subscribe)!!,
            root.findViewById(R.id.chevron)!!,
        )
    }
}
