/*
 * Shows the alerts feed on tablets as a list with pull-to-refresh. A tapped alert opens as an
 * article when its instrument is known, or as an image otherwise. Both paths are handed to the
 * host activity through two listener interfaces, which onAttach requires it to implement. A
 * 3-second timer, started when the fragment becomes active, sends an alerts-view analytics event.
 * If an alert is tapped first, the timer is cancelled and the event is sent at once.
 */
package com.solnofen.fxtrade.news

import android.os.Bundle
import android.os.CountDownTimer
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.solnofen.fxtrade.MainApplication
import com.solnofen.fxtrade.R
import com.solnofen.fxtrade.TabTarget
import com.solnofen.fxtrade.TabletImageViewActivity
import com.solnofen.fxtrade.gcm.AlertListFragment
import se.emilsjolander.stickylistheaders.StickyListHeadersListView
import unnamed.Analytics
import unnamed.BasePage
import unnamed.FeedImageFragment
import unnamed.FragmentStack
import unnamed.NewsItem
import unnamed.SourceContent

class TabletAlertsFeedFragment : AllNewsFragment() {

    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    /**
     * Non-null only while a view timer is pending. setActive starts it, and either deactivation or
     * a tap in openNewsItem cancels it and sets it back to null.
     */
    private var timer: CountDownTimer? = null

    private var imageSelectedListener: OnFeedImageSelectedListener? = null
    private var singleFeedListener: OnSingleFeedSelectedListener? = null

    // Instruments of the first five feed items
    private val firstFiveInstruments: ArrayList<String>
        get() {
            val instruments = ArrayList<String>()
            for (item in newsItems) {
                // Every item must be a NewsItem; any other type throws ClassCastException.
                instruments.add((item as NewsItem).instrument)
                // Caps the result at five, or fewer when the feed is shorter.
                if (instruments.size == 5) {
                    break
                }
            }
            return instruments
        }

    // Instruments of the feed items received within the last hour
    private val instrumentsFromLastHour: ArrayList<String>
        get() {
            val instruments = ArrayList<String>()
            val nowSeconds = System.currentTimeMillis() / 1000
            for (item in newsItems) {
                // Both times are truncated to whole seconds before comparing. The scan stops at
                // the first item more than 3600 seconds old, for example one 3601 seconds old, so
                // later items are skipped even if they are recent.
                if (nowSeconds - item.timestampMillis / 1000 > 3600L) {
                    break
                }
                instruments.add((item as NewsItem).instrument)
            }
            return instruments
        }

    override fun getSourceTab(): String = "News"

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Keeps this fragment instance across configuration changes, so the timer and listeners
        // survive.
        retainInstance = true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val listenerActivity = activity

        try {
            // A null activity casts to null without error because the target type is nullable. A
            // non-null activity of another type is rethrown with a message naming the missing
            // interface.
            imageSelectedListener = listenerActivity as OnFeedImageSelectedListener?
        } catch (exception: ClassCastException) {
            throw ClassCastException("$listenerActivity must implement OnFeedImageSelectedListener")
        }

        try {
            singleFeedListener = listenerActivity as OnSingleFeedSelectedListener?
        } catch (exception: ClassCastException) {
            throw ClassCastException("$listenerActivity must implement OnSingleFeedSelectedListener")
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.fragment_news, null)

        val noNewsView = view.findViewById<TextView>(R.id.no_news_content)!!
        noNewsView.setText(com.solnofen.fxtrade.core.model.R.string.loading)

        this.noNewsView = noNewsView

        // Init swipe refresh
        this.swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)!!
        // Shows the spinner and reloads; onNewsLoaded hides it again.
        swipeRefreshLayout?.setOnRefreshListener({ refreshFeed(this) })

        // Init news list
        val newsListView = view.findViewById<StickyListHeadersListView>(R.id.news_list)!!
        newsListView.adapter = adapter
        // The list shows the loading text through this empty view until it has items.
        newsListView.setEmptyView(noNewsView)
        setupListClicks(newsListView)

        return view
    }

    override fun onResume() {
        super.onResume()

        val myApp = MainApplication.instance

        val fragmentCache = myApp.getFragmentCache(getPageId())

        // The cached state is removed before restoring, so it is restored at most once rather than
        // on every resume.
        if (fragmentCache != null) {
            myApp.removeFragmentCache(getPageId())
            fragmentCache.restore(hostActivity, this)
        }
    }

    override fun setupManageClick(subscribeTextView: TextView, source: String) {
        subscribeTextView.setOnClickListener {
            val alertFragment = AlertListFragment.newInstance(source)

            val fmg = (activity as TabletImageViewActivity).supportFragmentManager
            val ft = fmg.beginTransaction()

            // Adds the alert management fragment into the container without replacing what is
            // already there.
            ft.add(R.id.fragment_layout_for_wikiarticle,alertFragment, "AlertManagementFragment")
            ft.commit()
        }
    }

    override fun getPageId(): String = backStackTag

    override fun restore(stack: FragmentStack): Boolean {
        // Restores only while attached to an activity and returns false otherwise.
        return activity?.let {
            stack.restore(hostActivity, this)
            true
        } ?: false
    }

    override fun createAction(target: TabTarget): BasePage? = null

    override fun openNewsItem(openFeedItem: SourceContent) {
        (openFeedItem as NewsItem).let { newsFeedItem ->
            val instrument = newsFeedItem.instrument
            val imageUrl = newsFeedItem.imageUrl
            val instrumentMap = MainApplication.instance.instrumentMapCopy
            // Picks the article path when the instrument is in the map. Otherwise a non-empty
            // image URL other than a single space opens the image. Any other item does nothing.
            if (instrumentMap.containsKey(instrument)) {
                // A pending timer means the view event has not been sent yet. Cancelling it and
                // sending the event here reports it once, before the tap event.
                timer?.let {
                    it.cancel()
                    timer = null

                    val firstItem = newsItems[0] as NewsItem
                    Analytics.get().trackAlertsView(firstItem.instrument, instrumentsFromLastHour, firstFiveInstruments)
                }

                // Builds the event properties in an initializer block of an anonymous map
                // subclass.
                Analytics.get().track("Tapped Alert", object : HashMap<String, Any>() {
                    init {
                        put("Instrument", newsFeedItem.instrument)
                        put("Instruments", instrumentsFromLastHour)
                        put("First Five Instruments", firstFiveInstruments)
                        put("SOLNOFEN Alert Type", openFeedItem.source)
                    }
                })

                val newsFragment = hostActivity.supportFragmentManager.findFragmentByTag("SingleFeedItemFragment") as NewsArticleFragment?

                var articleFragment: NewsArticleFragment? = newsFragment
                // Reuses an article fragment already added under this tag. If there is none, it
                // creates one and passes it to the host activity.
                if (newsFragment != null) {
                    articleFragment?.showArticle(openFeedItem.id)
                }else {
                    articleFragment = NewsArticleFragment.newInstance(openFeedItem.id)

                    singleFeedListener!!.onSingleFeedSelected(articleFragment)
                }

            } else if(imageUrl.isNotEmpty() && imageUrl != " ") {
                // Clicks the macro events button if the layout has one, then hands the image
                // fragment to the host activity.
                activity!!.findViewById<Button>(R.id.macro_events_view)?.performClick()

                val imageSelection = FeedImageFragment.newInstance(openFeedItem.id)

                imageSelectedListener!!.onImageSelected(imageSelection!!)
            }
        }
    }

    override fun setActive(isActive: Boolean) {
        if (isActive) {
            // The null check stops repeated activations from starting a second timer while one is
            // pending.
            if (timer == null) {
                // Total time and interval are both 3000 ms, so only onFinish does any work.
                timer = object : CountDownTimer(3000L, 3000L) {
                    override fun onFinish() {
                        // Cleared first so a later activation can start a new timer.
                        timer = null

                        if (newsItems.isNotEmpty()) {
                            val firstItem = newsItems[0] as NewsItem
                            Analytics.get().trackAlertsView(firstItem.instrument, instrumentsFromLastHour, firstFiveInstruments)
                        }
                    }

                    override fun onTick(millisUntilFinished: Long) {

                    }
                }.start()
            }

            // Reloads on every activation, even when a timer is already pending.
            loadNews()

        } else {
            timer?.let {
                it.cancel()
                timer = null
            }
        }
    }

    // News loading

    override fun onNewsLoaded() {
        // Ends the spinner started by refreshFeed once loading finishes.
        swipeRefreshLayout?.isRefreshing = false
    }

    private fun refreshFeed(alertsFeedFragment: TabletAlertsFeedFragment) {
        // Called with this fragment from the refresh listener; assumes onCreateView has set
        // swipeRefreshLayout.
        alertsFeedFragment.swipeRefreshLayout!!.isRefreshing = true
        alertsFeedFragment.loadNews()
    }

    /**
     * Implemented by the host activity to show the selected image fragment.
     */
    interface OnFeedImageSelectedListener {
        fun onImageSelected(selection: FeedImageFragment)
    }

    /**
     * Implemented by the host activity to show a newly created article fragment.
     */
    interface OnSingleFeedSelectedListener {
        fun onSingleFeedSelected(fragment: NewsArticleFragment)
    }

}
