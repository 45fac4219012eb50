/*
 * Shows one news article in a pane beside the chart and rearranges the chart UI around it while
 * the fragment is attached. The article id comes from the "feedId" argument that newInstance sets.
 * onViewCreated posts reloadArticle, which calls showArticle. showArticle looks the id up in the
 * feed list of whichever host findFeedHost reaches, binds the item into the binding views and
 * switches a chart to the item's instrument. On tablets, a missing host falls back to fetching the
 * item through MainApplication. onStart hides the drawer handle and chart controls and records the
 * drawer state once; onDetach uses that record to restore the drawer, the chart controls, and
 * either the phone tabs or the tablet rates drawer.
 */
package com.solnofen.fxtrade.news

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import com.solnofen.fxtrade.ChartFragment
import com.solnofen.fxtrade.ChartGridDragLayerFragment
import com.solnofen.fxtrade.GridAndDrawerContainer
import com.solnofen.fxtrade.MainApplication
import com.solnofen.fxtrade.PhoneImageViewActivity
import com.solnofen.fxtrade.QuotePanelSwipeRelativeLayout
import com.solnofen.fxtrade.R
import com.solnofen.fxtrade.SlidingDrawer
import com.solnofen.fxtrade.TabletImageViewActivity
import com.solnofen.fxtrade.lib.BackPressedFragment
import unnamed.ActivityStateChecker
import unnamed.ArticleBinder
import unnamed.ContextColors
import unnamed.DisplayUtils
import unnamed.Logger
import unnamed.NewsArticleBinding
import unnamed.NewsItem
import unnamed.TradeFacade
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class NewsArticleFragment : BackPressedFragment() {

    /**
     * Id of the shown article. 0 means none was requested, so onViewCreated loads nothing; a feed
     * item whose id is -1 is never bound by showArticle.
     */
    private var articleId: Long = 0
    /**
     * Set in onCreateView from the activity type. Later methods use it to choose between the
     * tablet path (chart grid, rates drawer, close button, network fallback) and the phone path
     * (sliding drawer, tabs).
     */
    private var isTablet = false
    /**
     * drawerWasOpen and savedTopOffset are captured in onStart and read back in onDetach and
     * DrawerLayoutListener.
     */
    private var drawerWasOpen = false
    private var savedTopOffset = 0
    /**
     * Makes the capture happen on the first onStart only, so a restart after showArticle has
     * opened the drawer cannot overwrite the state that onDetach restores.
     */
    private var drawerStateSaved = false

    /**
     * Assigned in onCreateView. showArticle, the network callback and both layout listeners read
     * it, so they must run after the view exists.
     */
    private lateinit var binding: NewsArticleBinding

    /**
     * Checks in order: the parent fragment, the fragment in news_center_container, then the phone
     * activity's notificationCenter. A NotificationCenter contributes its alertsFeed, and the
     * first match wins. A null result means phones show nothing and tablets go to the network.
     */
    private fun findFeedHost(): AllNewsFragment? {
        val parent = parentFragment
        if (parent is NotificationCenter) return parent.alertsFeed
        if (parent is AllNewsFragment) return parent
        val sibling = activity?.supportFragmentManager?.findFragmentById(R.id.news_center_container)
        if (sibling is AllNewsFragment) return sibling
        if (sibling is NotificationCenter) return sibling.alertsFeed
        val act = activity
        if (act is PhoneImageViewActivity) {
            act.notificationCenter?.let { return it.alertsFeed }
        }
        return null
    }

    /**
     * Runs from the runnable posted in onViewCreated, so the lookup happens once the view is in
     * the hierarchy.
     */
    private fun reloadArticle() {
        showArticle(articleId)
    }

    fun showArticle(articleId: Long) {
        // The id is stored before the lookup because loadArticleFromNetwork and reloadArticle read
        // the field rather than the parameter.
        this.articleId = articleId
        val host = findFeedHost()
        if (host != null) {
            // lastOrNull picks the last match if the feed holds duplicates. For example, ids [5,
            // 7, 5] with articleId 5 yield the third entry.
            val feedsItem = host.newsItems.lastOrNull { it.id == articleId }
            // An item whose id is -1, or no match at all, leaves the view unbound. The network
            // fallback below runs only when no host was found.
            if (feedsItem != null && feedsItem.id != -1L) {
                val ctx = requireContext()
                ArticleBinder.bind(
                    feedsItem,
                    ctx,
                    binding.listitem,
                    binding.chevron,
                    binding.icon,
                    binding.headline,
                    binding.summary,
                    binding.sourceName,
                    binding.time,
                    binding.subscribe,
                    true,
                )
                // Hidden again after binding, so the article never shows a chevron whatever the
                // binder set.
                binding.chevron.visibility = View.GONE

                if (isTablet) {
                    val chartsFrag = requireFragmentManager()
                        .findFragmentById(R.id.chart_fragment_settings_holder) as ChartGridDragLayerFragment
                    // A null chart list returns early, and an empty list changes no chart.
                    // Otherwise only the first chart in the grid follows the article.
                    val charts = chartsFrag.chartFragments ?: return
                    if (charts.isNotEmpty()) {
                        val fragment = charts[0]
                        fragment.chartComponents.changeInstrument(
                            null,
                            (feedsItem as NewsItem).instrument,
                            "FEED",
                        )
                    }
                } else {
                    // On phones the drawer is opened first, and its top offset is set on the next
                    // layout pass, once the headline has a measured bottom.
                    val drawer = requireActivity().findViewById<SlidingDrawer>(R.id.chart_drawer)!!
                    if (!drawer.isOpened()) {
                        drawer.open()
                    }
                    view?.viewTreeObserver!!.addOnGlobalLayoutListener(
                        TopOffsetLayoutListener(drawer, this),
                    )
                    val chartFragment = requireFragmentManager()
                        .findFragmentById(R.id.graphFragment)
                    if (chartFragment is ChartFragment) {
                        chartFragment.chartComponents.changeInstrument(
                            null,
                            (feedsItem as NewsItem).instrument,
                            "FEED",
                        )
                    }
                    // Tabs stay hidden while the article shows; onDetach makes them visible again.
                    val act = activity as PhoneImageViewActivity
                    act.findViewById<View>(R.id.tabs)!!.visibility = View.GONE
                }
            }
        } else if (isTablet) {
            // Only tablets fetch the item themselves when no feed host holds it.
            loadArticleFromNetwork()
        }
    }

    /**
     * Asynchronous. The success path checks the activity first because requireContext would throw
     * once the fragment is detached.
     */
    private fun loadArticleFromNetwork() {
        MainApplication.instance.fetchFeedItem(
            object : TradeFacade.Callback<NewsItem> {
                override fun onSuccess(feedsItem: NewsItem) {
                    if (ActivityStateChecker.isActivityGone(activity)) {
                        return
                    }
                    val ctx = requireContext()
                    ArticleBinder.bind(
                        feedsItem,
                        ctx,
                        binding.listitem,
                        binding.chevron,
                        binding.icon,
                        binding.headline,
                        binding.summary,
                        binding.sourceName,
                        binding.time,
                        binding.subscribe,
                        true,
                    )
                    binding.chevron.visibility = View.GONE
                }

                override fun onError(e: Exception) {
                    // On failure the view keeps the state onViewCreated gave it, with time and
                    // chevron hidden and no article bound.
                    Logger.e(e, "getNewsArticle error:")
                    ActivityStateChecker.isActivityGone(activity)
                }
            },
            articleId,
        )
    }

    private fun onCloseClicked(v: View) {
        finish()
    }

    /**
     * The removal commits asynchronously; the detach that follows triggers onDetach, which
     * restores the surrounding UI.
     */
    private fun finish() {
        val fragmentManager = requireFragmentManager()
        val transaction = fragmentManager.beginTransaction()
        transaction.remove(this)
        transaction.commit()
    }

    /**
     * Collapses the rates drawer, then applies the showing state recorded by savePendingShowing in
     * onViewCreated.
     */
    fun collapseRatesDrawer() {
        val act = activity as TabletImageViewActivity
        val container = act.findViewById<GridAndDrawerContainer>(R.id.chartGridContainer)!!
        val drawer = container.getRatesDrawer()
        drawer.collapsePanel(false)
        drawer.applyPendingShowing()
    }

    override fun setActive(isActive: Boolean) {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Set before inflation so that onViewCreated can already branch on it.
        isTablet = activity is TabletImageViewActivity
        binding = NewsArticleBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.time.visibility = View.GONE
        binding.chevron.visibility = View.GONE
        val ctx = requireContext()
        view.setBackgroundColor(ContextColors.getColor(ctx, R.color.pane_background))

        if (arguments != null) {
            // A missing argument reads as 0L, which skips loading entirely.
            articleId = requireArguments().getLong("feedId", 0L)
            if (articleId != 0L) {
                view.post { reloadArticle() }
            }
        }
        if (isTablet) {
            // The close button is nullable in the binding; on tablets the !! throws if the layout
            // lacks it.
            binding.closeButton!!.setOnClickListener { onCloseClicked(it) }
            // A null bundle means first creation, so a recreated fragment neither saves nor flips
            // the panel again.
            if (savedInstanceState == null) {
                val act = activity as TabletImageViewActivity
                val container =
                    act.findViewById<GridAndDrawerContainer>(R.id.chartGridContainer)!!
                val drawer = container.getRatesDrawer()
                // Saved before the flip below, so that collapseRatesDrawer in onDetach can apply
                // it afterwards.
                drawer.savePendingShowing()
                // Flip the quote panel so the article gets room; SECOND is left untouched
                when (drawer.quotePanelStatus) {
                    QuotePanelSwipeRelativeLayout.Showing.FIRST,
                    QuotePanelSwipeRelativeLayout.Showing.OFFSET,
                        -> drawer.collapsePanel(true)

                    QuotePanelSwipeRelativeLayout.Showing.NONE -> drawer.expandPanel(true)
                    else -> {}
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The lookup is nullable; all drawer work is skipped when the activity's layout has no
        // chart_drawer.
        val drawer = requireActivity().findViewById<SlidingDrawer?>(R.id.chart_drawer)
        if (drawer != null) {
            drawer.handle.findViewById<View>(R.id.drawer_handle)!!.visibility = View.GONE
            val layoutParams =
                drawer.layoutParams as RelativeLayout.LayoutParams
            // A zero bottom margin lets the drawer reach the bottom while the article shows;
            // onDetach puts the panel-height margin back.
            layoutParams.bottomMargin = 0
            // Remember the drawer state so it can be restored on detach
            if (!drawerStateSaved) {
                drawerWasOpen = drawer.isOpened()
                savedTopOffset = drawer.savedTopOffset
                drawerStateSaved = true
            }
        }
        val chartFragment = requireFragmentManager()
            .findFragmentById(R.id.graphFragment)
        if (chartFragment is ChartFragment) {
            val components = chartFragment.chartComponents
            // The chart's panel button and instrument label stay hidden until onDetach shows them
            // again.
            components.showPanelButton.visibility = View.GONE
            components.instrumentTextView.visibility = View.GONE
        }
    }

    override fun onDetach() {
        super.onDetach()
        val drawer = requireActivity().findViewById<SlidingDrawer?>(R.id.chart_drawer)
        if (drawer != null) {
            drawer.handle.findViewById<View>(R.id.drawer_handle)!!.visibility = View.VISIBLE
            val res = resources
            // The dimension is truncated to whole pixels, so 48.7 becomes 48.
            val bottomMargin = res.getDimension(R.dimen.bottom_panel_height_no_drawer).toInt()
            // A drawer that was closed gets its margin and offset on the next layout pass. A
            // drawer that was open gets them immediately.
            if (!drawerWasOpen) {
                drawer.viewTreeObserver!!.addOnGlobalLayoutListener(
                    DrawerLayoutListener(
                        drawer,
                        bottomMargin,
                        this,
                    ),
                )
            } else {
                drawer.setTopOffset(savedTopOffset)
                val layoutParams =
                    drawer.layoutParams as RelativeLayout.LayoutParams
                layoutParams.bottomMargin = bottomMargin
            }
        }
        val chartFragment = requireFragmentManager()
            .findFragmentById(R.id.graphFragment)
        if (chartFragment is ChartFragment) {
            val components = chartFragment.chartComponents
            components.showPanelButton.visibility = View.VISIBLE
            components.instrumentTextView.visibility = View.VISIBLE
        }
        if (!isTablet) {
            val act = activity as PhoneImageViewActivity
            (act.findViewById<View>(R.id.tabs))!!.visibility = View.VISIBLE
        } else {
            // On tablets, leaving the article collapses the rates drawer instead of restoring
            // tabs.
            collapseRatesDrawer()
        }
    }

    // Places the drawer's top just below the headline once the article is laid out
    class TopOffsetLayoutListener(
        private val drawer: SlidingDrawer,
        private val fragment: NewsArticleFragment,
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // The offset is the headline's bottom plus 10dp in pixels. For example, a bottom of
            // 120 px at density 2 gives 140. The listener then removes itself so it runs once.
            drawer.setTopOffset(fragment.binding.headline.bottom + DisplayUtils.dpToPx(fragment.context, 10f))
            fragment.view?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        }
    }

    // Restores the drawer's margin and top offset after the next layout pass
    class DrawerLayoutListener(
        private val drawer: SlidingDrawer,
        private val bottomMargin: Int,
        private val fragment: NewsArticleFragment,
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val layoutParams =
                drawer.layoutParams as RelativeLayout.LayoutParams
            layoutParams.bottomMargin = bottomMargin
            // The margin is applied and the drawer relaid out before the saved offset is set. The
            // offset is read from the fragment when the listener fires.
            drawer.updateLayout()
            val observer = drawer.viewTreeObserver
            observer?.removeOnGlobalLayoutListener(this)
            drawer.setTopOffset(fragment.savedTopOffset)
        }
    }

    /** The older tablet news list's article options: the close button, shown while the article is beside the list. */
    fun showOptions() {
        binding.closeButton?.visibility = View.VISIBLE
    }

    /**
     * Counterpart of showOptions; the safe call does nothing when the layout has no close button.
     */
    fun hideOptions() {
        binding.closeButton?.visibility = View.GONE
    }

    companion object {
        const val DEFAULT_SPAN = 8

        /**
         * Stores the id under the same "feedId" key that onViewCreated reads. Passing 0 yields a
         * fragment that loads nothing.
         */
        fun newInstance(feedItemId: Long): NewsArticleFragment {
            val fragment = NewsArticleFragment()
            val args = Bundle()
            args.putLong("feedId", feedItemId)
            fragment.arguments = args
            return fragment
        }
    }
}
