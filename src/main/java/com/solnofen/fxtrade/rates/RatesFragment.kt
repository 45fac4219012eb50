/*
 * Shows the rates screen: a pager with one instrument list per category, and a tab strip that
 * gives way to a search field when the optional search page is selected. setupTabs builds the
 * ordered tab list: an optional search icon tab, then favorites, popular and each distinct
 * instrument category. It then installs a new adapter, and it runs again on every account change.
 * The child lists are not called directly but get EventBus posts: current category, search query,
 * edit mode, list padding and preference changes. onAttach registers account and preference
 * listeners that onDetach removes, and onCreateView must find its views before calling setupTabs.
 */
package com.solnofen.fxtrade.rates

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.solnofen.fxtrade.ChartFragment
import com.solnofen.fxtrade.FundingAccountInfo
import com.solnofen.fxtrade.ImageViewActivity
import com.solnofen.fxtrade.MainApplication
import com.solnofen.fxtrade.OptionalSwipeableViewPager
import com.solnofen.fxtrade.PhoneImageViewActivity
import com.solnofen.fxtrade.R
import com.solnofen.fxtrade.lib.BackPressedFragment
import com.solnofen.fxtrade.lib.ui.TrackedFieldLayout
import com.solnofen.fxtrade.sdk.FxAccount
import com.solnofen.fxtrade.sdk.Instrument
import com.solnofen.fxtrade.sdk.TradingSide
import com.solnofen.fxtrade.TabTarget
import unnamed.ActiveStateListener
import unnamed.AddFundsListener
import unnamed.Analytics
import unnamed.BasePage
import unnamed.BoundsDelegate
import unnamed.EditModeHolder
import org.greenrobot.eventbus.EventBus
import unnamed.ListPaddingEvent
import unnamed.FragmentStack
import unnamed.PageChangedEvent
import unnamed.PreferencesChangedEvent
import unnamed.ScrollListener
import unnamed.SearchQueryEvent
import unnamed.TabPage
import unnamed.ThemeColors
import unnamed.getCategoryLabel

class RatesFragment : BackPressedFragment(), ScrollListener, SharedPreferences.OnSharedPreferenceChangeListener, TabPage, AddFundsListener {
    private var viewPager: OptionalSwipeableViewPager? = null
    private lateinit var tabLayout: TabLayout
    private lateinit var searchView: SearchView
    lateinit var imageViewActivity: ImageViewActivity
    /**
     * Set by setEditMode and cleared by the first back press, which is then consumed.
     */
    private var isEditMode: Boolean = false
    var adapter: RatesPagerAdapter? = null
    var currentInstrument: String? = null
    /**
     * Last padding sent to the lists, kept so it can be posted again after an account change
     * rebuilds the tabs.
     */
    private var listBottomPadding: Int = 0
    private var isActive: Boolean = false
    /**
     * The same list object is handed to RatesPagerAdapter, and pager positions index straight into
     * it, so the pager and this list must stay in step.
     */
    private val tabs = ArrayList<TabItem>()
    /**
     * True only when the theme supplied a search icon; then position 0 is the search page and the
     * categories start at position 1.
     */
    private var hasSearchTab: Boolean = false

    companion object {}

    override fun getScreenId(): String {
        return "com.solnofen.fxtrade.rates"
    }

    /**
     * The query is broadcast rather than handed to one page, so every live list can filter on it.
     */
    private val searchListener = object: SearchView.SearchListener {
        override fun onQueryChanged(query: String) {
            EventBus.getDefault().post(SearchQueryEvent(query))
        }

        override fun onSearchCancelled() {
            // Position 1 is favorites when the search page exists and popular otherwise.
            viewPager?.setCurrentItem(1)
        }

    }

    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
            // The category is posted only once scrolling settles, not for each page passed over
            // during a swipe.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                EventBus.getDefault().post(PageChangedEvent(tabs[viewPager!!.currentItem].category))
            }
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            // the first page is the search tab when the theme provides a search icon
            if (position == 0 && hasSearchTab) {
                tabLayout.visibility = View.GONE
                searchView.visibility = View.VISIBLE
                // The keyboard opens and closes with the swap, so leaving the search page also
                // hides it.
                searchView.setKeyboardVisible(true)
            } else {
                tabLayout.visibility = View.VISIBLE
                searchView.visibility = View.GONE
                searchView.setKeyboardVisible(false)
            }
        }

    }


    override fun getPageId(): String {
        return backStackTag
    }

    /**
     * Only target index 1 yields a chart action, built from the target's argument; every other
     * index returns null.
     */
    override public fun createAction(target: TabTarget): BasePage? {
        if (target.getIndex() == 1) {
            return PhoneImageViewActivity.ChartInstrumentAction(activity, this, target.getArgument())
        } else {
            return null
        }
    }

    override public fun restore(stack: FragmentStack): Boolean {
        stack.restore(imageViewActivity, this)
        return true
    }

    private val accountListener: ActiveStateListener = ActiveStateListener { account ->
        onAccountChanged(account)
    }

    /**
     * Any account change, including a null account, rebuilds the tabs from the current instruments
     * and then posts the stored padding again.
     */
    private fun onAccountChanged(account: FxAccount?) {
        setupTabs()
        EventBus.getDefault().post(ListPaddingEvent(listBottomPadding))
    }


    public fun isStackRestorable(): Boolean {
        return true
    }

    /**
     * Needs the view to exist; it returns the category at the pager's current position.
     */
    public fun getCurrentCategory(): Instrument.Category {
        return tabs[viewPager!!.currentItem].category
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must be an ImageViewActivity, or this cast throws.
        imageViewActivity = getActivity() as ImageViewActivity
        MainApplication.instance.addAccountListener(accountListener)
        MainApplication.instance.getPreferences().registerOnSharedPreferenceChangeListener(this)
    }

    override fun setMenuVisibility(visible: Boolean) {
        super.setMenuVisibility(visible)

        // When shown, the current category is announced again; before the view exists viewPager is
        // null and nothing is posted.
        if (visible) {
            if (viewPager != null) {
                EventBus.getDefault().post(PageChangedEvent(tabs[viewPager!!.currentItem].category))
            }
        } else {
            // A null category tells listeners that no rates page is on screen.
            EventBus.getDefault().post(PageChangedEvent(null))
        }
    }

    /**
     * For example, with a search icon and instruments in categories A, B, A, the tabs are search,
     * FAVORITES, POPULAR, A, B; without the icon they are FAVORITES, POPULAR, A, B. distinct keeps
     * first-seen order.
     */
    fun setupTabs() {
        tabs.clear()
        hasSearchTab = false
        val context = context
        // Before attach there is no context, so no search tab is added.
        if (context != null) {

            // theme attribute holding the search icon
            val searchIcon = ThemeColors.getDrawable(context, 2130969375)
            if (searchIcon != null) {
                tabs.add(TabItem.createIconTab(searchIcon))
                hasSearchTab = true
            }
        }

        tabs.add(TabItem.createTab(Instrument.Category.FAVORITES, getCategoryTitle(Instrument.Category.FAVORITES)))
        tabs.add(TabItem.createTab(Instrument.Category.POPULAR, getCategoryTitle(Instrument.Category.POPULAR)))

        MainApplication.instance.getInstruments()
                .map { instrument -> instrument.category }
                .distinct()
                .forEach { category -> tabs.add(TabItem.createTab(category, getCategoryTitle(category)))}

        adapter = RatesPagerAdapter(childFragmentManager, tabs)
        viewPager?.setAdapter(adapter)
        // An account change can arrive before onCreateView, when tabLayout is still unset and
        // reading it would throw.
        if (::tabLayout.isInitialized) tabLayout.getTabAt(0)?.setIcon(tabs[0].icon)
        viewPager?.setCurrentItem(1)

        // Index 1 always exists, because favorites and popular are always added.
        val categoryTabItem = tabs[1]
        val category = categoryTabItem.category
        // Posted here so listeners learn the category without waiting for a page scroll to settle.
        EventBus.getDefault().post(PageChangedEvent(category))
    }

    public fun getCategoryTitle(category: Instrument.Category): String {
        return category.getCategoryLabel(getResources())
    }

    override public fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.rates_main, container, false)
        viewPager = view.findViewById(R.id.myviewpager)
        tabLayout = view.findViewById<TabLayout>(R.id.tabs)!!
        searchView = view.findViewById<SearchView>(R.id.search_view)!!

        searchView.listener = searchListener

        // Must run after the views are found, so the adapter can be installed and tabLayout is
        // set.
        setupTabs()

        viewPager?.apply {
            setAdapter(this@RatesFragment.adapter)
            // A limit equal to the tab count keeps every page alive instead of recreating pages as
            // they leave the screen.
            offscreenPageLimit = tabs.size
            tabLayout.setupWithViewPager(this)
            addOnPageChangeListener(pageChangeListener)
        }

        // setupWithViewPager fills the tabs from the adapter's page titles, so the first tab's
        // icon is set afterwards.
        tabLayout.getTabAt(0)?.setIcon(tabs[0].icon)
        viewPager?.setCurrentItem(1)

        // Lists receive this value only through a later ListPaddingEvent, from
        // setListBottomPadding or an account change.
        listBottomPadding = resources.getDimensionPixelSize(R.dimen.list_bottom_padding)
        return view
    }

    fun setListBottomPadding(paddingBottom: Int) {
        listBottomPadding = paddingBottom
        EventBus.getDefault().post(ListPaddingEvent(paddingBottom))
    }

    public fun setEditMode(isEditMode: Boolean) {
        this.isEditMode = isEditMode
        EventBus.getDefault().post(EditModeHolder(isEditMode))
    }

    override fun onBackPressedFragment(): Boolean {
        if (isEditMode) {
            isEditMode = false
            EventBus.getDefault().post(EditModeHolder(isEditMode))
            return true
        }

        return super.onBackPressedFragment()
    }

    /**
     * changeInstrument gets the previous instrument (null on the first call) and the new one.
     * currentInstrument is updated even when no ChartFragment is found.
     */
    public fun showInstrumentChart(instrument: String, category: String?) {
        imageViewActivity.onConfirm()

        val chartFragment = requireFragmentManager().findFragmentById(R.id.graphFragment)

        (chartFragment as? ChartFragment)?.getChartComponents()?.changeInstrument(currentInstrument, instrument, category)

        currentInstrument = instrument
    }

    public fun showTrackedField(v: TrackedFieldLayout, boundsDelegate: BoundsDelegate) {
        imageViewActivity.attachFragment(this, v, boundsDelegate)
    }

    public fun setChartTradingSide(tradingSide: TradingSide) {
        val chartFragment = requireFragmentManager().findFragmentById(R.id.graphFragment)
        if (chartFragment is ChartFragment) {
            // If the fragment with that id is not a ChartFragment, the side is dropped.
            chartFragment.onPanelClick(tradingSide)
        }
    }

    /**
     * Undoes both registrations from onAttach, so the application does not keep calling a detached
     * fragment.
     */
    override fun onDetach() {
        MainApplication.instance.removeAccountListener(accountListener)
        MainApplication.instance.getPreferences().unregisterOnSharedPreferenceChangeListener(this)
        super.onDetach()
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        when (key) {
            // A null key, as reported when the preferences are cleared, is ignored; every other
            // key is forwarded with the preferences.
            null -> return
            else -> EventBus.getDefault().post(PreferencesChangedEvent(sharedPreferences, key))
        }
    }

    override fun setActive(isActive: Boolean) {
        // Only the change from inactive to active counts as a screen view, so repeated
        // setActive(true) calls do not count twice.
        if (isActive && !this.isActive) {
            Analytics.getInstance().trackScreenView()
        }

        this.isActive = isActive
    }

    override public fun onAddFunds(accountInfo: FundingAccountInfo, endPoint: String) {
        Analytics.getInstance().trackEvent("Tapped Add Funds",
                mapOf("Account Number" to accountInfo.accountId,
                        "Source" to "Account List"))
        val isSelectable = MainApplication.instance.isFundingAccountSelectable(accountInfo)
        // Selectable accounts open the deposit screen in the transfer slot; others get a dialog
        // built from endPoint.
        if (isSelectable) {
            imageViewActivity.onDrawingSelected(imageViewActivity.createDepositFragment(accountInfo), R.id.transfer_funds_drawing)
            imageViewActivity.hideKeyboard()
        } else {
            imageViewActivity.createDialog(endPoint).show()
        }
    }

    override fun onResume() {
        super.onResume()

        val stack = MainApplication.instance.getFragmentCache(getPageId())
        // The cached stack is removed before it is restored, so it is applied only once.
        if (stack != null) {
            MainApplication.instance.removeFragmentCache(getPageId())
            stack.restore(imageViewActivity, this)
        }
    }
}
