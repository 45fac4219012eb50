/*
 * Shows a panel over the chart with figures for the trade being viewed or entered, and switches
 * which of those figures are visible by trading mode. All state sits in an activity-scoped
 * TradeInfoModel, whose LiveData fields are observed once the view is attached. Input fields
 * (instrument, units, side, stop loss, trailing stop, price) trigger the model's recompute
 * methods, and the model's label fields are written straight into the bound views. A change of
 * trade copies its values into the model and sets the mode last, and the mode handler lays out the
 * panel and tells the listener it was shown or hidden.
 */
package com.solnofen.fxtrade

import android.content.Context
import android.text.SpannedString
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.solnofen.fxtrade.TradeInfoModel.ChartTradingMode
import com.solnofen.fxtrade.sdk.AbstractTrade
import com.solnofen.fxtrade.sdk.GslMode
import com.solnofen.fxtrade.sdk.Instrument
import com.solnofen.fxtrade.sdk.Price
import com.solnofen.fxtrade.sdk.StopLoss
import com.solnofen.fxtrade.sdk.Trade
import com.solnofen.fxtrade.sdk.TradingSide
import java.math.BigDecimal
import java.text.NumberFormat
import unnamed.ChartTradeInfoBinding
import unnamed.TradeInfoListener

/**
 * The on-chart panel showing trade info as you view the chart
 * (when clicking on an existing trade or while in trading mode)
 */
class ChartTradeInfo(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    private val tradeInfoModel: TradeInfoModel
    private lateinit var binding: ChartTradeInfoBinding
    private val numberFormat: NumberFormat

    /** The chart this panel belongs to (ChartFragment): told when the panel shows or hides and of the trade it shows. */
    var tradeInfoListener: TradeInfoListener? = null

    init {
        // Inflating with attachToParent true adds the layout's views as children of this
        // LinearLayout.
        binding = ChartTradeInfoBinding.inflate(LayoutInflater.from(context), this, true)
        // Exactly one fraction digit and no grouping, so in a locale with a period as decimal
        // point 1234.56 prints as 1234.6.
        numberFormat = NumberFormat.getInstance()
        numberFormat.minimumFractionDigits = 1
        numberFormat.maximumFractionDigits = 1
        numberFormat.isGroupingUsed = false
        // The model is scoped to the hosting activity, so the context must be a FragmentActivity
        // or the cast throws; other views and fragments of that activity get the same instance.
        tradeInfoModel = ViewModelProvider(context as FragmentActivity).get(TradeInfoModel::class.java)
    }

    /**
     * Recomputes from the model's current state, not from the passed price.
     */
    private fun onPriceChanged(price: Price?) {
        tradeInfoModel.updatePipValue()
        tradeInfoModel.updateMovement()
    }

    private fun onTradeChanged(trade: AbstractTrade?) {
        if (trade != null) {
            // The listener is told of the trade first, before the model fields below fire their
            // own observers.
            tradeInfoListener?.setUnitsFromTrade(trade)
            tradeInfoModel.side.value = trade.side
            tradeInfoModel.units.value = trade.price
            tradeInfoModel.stopLoss.value = trade.stopLoss
            // Null when the trade has no trailing stop.
            tradeInfoModel.trailingStop.value = trade.trailingStop?.getCurrentPrice()
            // Set last because setValue dispatches synchronously, so the mode handler's refresh
            // runs after side, units and stop losses already hold the trade's values. A Trade
            // gives MODIFYING_TRADE; any other AbstractTrade gives MODIFYING_ORDER.
            tradeInfoModel.mode.value =
                if (trade is Trade) ChartTradingMode.MODIFYING_TRADE else ChartTradingMode.MODIFYING_ORDER
        }
    }

    private fun showTradeValue(newTradeValue: String) {
        binding.tradeValue.text = newTradeValue
    }

    private fun showMarginUsed(newMarginUsed: String) {
        binding.marginUsed.text = newMarginUsed
    }

    private fun showMarginAvailable(newMarginAvailable: String) {
        binding.marginAvailable.text = newMarginAvailable
    }

    private fun showProfitLoss(newProfitLoss: SpannedString) {
        binding.profitLoss.text = newProfitLoss
    }

    private fun showMovement(newMovement: SpannedString) {
        binding.movement.text = newMovement
    }

    // the premium is only shown for limited-risk accounts or when a guaranteed stop loss is set
    private fun showPremium(newPremium: String) {
        // Throws if there is no active account. Example: a normal account that allows guaranteed
        // stops shows the premium only while the current stop loss is guaranteed; a limited-risk
        // account always shows it.
        val isLimitedRiskAccount = MainApplication.instance.getActiveAccount()!!.isLimitedRiskAccount()
        val gslEnabledOnAccount =
            MainApplication.instance.getActiveAccount()!!.guaranteedStopLossOrder().mode == GslMode.ALLOWED
        var gslEnabled = false
        if (gslEnabledOnAccount) {
            val stopLoss = tradeInfoModel.stopLoss.value
            // A missing stop loss counts as not guaranteed.
            gslEnabled = stopLoss?.guaranteed ?: false
        }
        binding.premium.visibility = if (isLimitedRiskAccount || gslEnabled) VISIBLE else GONE
        binding.premium.text = newPremium
    }

    private fun showCommission(newCommission: String) {
        binding.commission.text = newCommission
    }

    private fun updateCommissionVisibility(commissionVisible: Boolean?) {
        // A null value hides the commission the same as false.
        binding.commission.visibility = if (commissionVisible == true) VISIBLE else GONE
    }

    private fun showPipValue(newPipValue: String) {
        binding.pipValue.text = newPipValue
    }

    private fun showUnitsAvailable(newUnitsAvailable: String) {
        binding.unitsAvailable.text = newUnitsAvailable
    }

    private fun applyChartTradingMode(chartTradingMode: ChartTradingMode) {
        when (chartTradingMode) {
            // OFF clears the model's trade state, hides the whole panel and reports it hidden.
            ChartTradingMode.OFF -> {
                tradeInfoModel.clearTradeState()
                visibility = GONE
                // Clearing the trade fires onTradeChanged with null, which does nothing, so this
                // does not set the mode again.
                tradeInfoModel.trade.value = null
                tradeInfoListener?.onPanelHidden()
            }
            ChartTradingMode.MODIFYING_TRADE -> {
                tradeInfoModel.refreshTradeState()
                tradeInfoModel.updateMovement()
                visibility = VISIBLE
                binding.profitLoss.visibility = VISIBLE
                binding.movement.visibility = VISIBLE
                binding.unitsAvailable.visibility = GONE
                binding.tradeValue.visibility = VISIBLE
                binding.marginUsed.visibility = VISIBLE
                binding.marginAvailable.visibility = VISIBLE
            }
            // Orders have no running result, so profit/loss, movement and trade value are hidden
            // and the units available are shown.
            ChartTradingMode.MODIFYING_ORDER, ChartTradingMode.IN_ENTRY_ORDER_FLOW -> {
                tradeInfoModel.refreshTradeState()
                visibility = VISIBLE
                binding.profitLoss.visibility = GONE
                binding.movement.visibility = GONE
                binding.unitsAvailable.visibility = VISIBLE
                binding.tradeValue.visibility = GONE
                binding.marginUsed.visibility = VISIBLE
                binding.marginAvailable.visibility = VISIBLE
            }
            // A new market order shows trade value and units available but no profit/loss or
            // movement.
            ChartTradingMode.IN_MARKET_ORDER_FLOW -> {
                tradeInfoModel.refreshTradeState()
                visibility = VISIBLE
                binding.profitLoss.visibility = GONE
                binding.movement.visibility = GONE
                binding.unitsAvailable.visibility = VISIBLE
                binding.tradeValue.visibility = VISIBLE
                binding.marginUsed.visibility = VISIBLE
                binding.marginAvailable.visibility = VISIBLE
            }
            else -> {}
        }
        // Any mode not listed above leaves the views as they were and still reports shown if the
        // panel was already visible.
        if (chartTradingMode != ChartTradingMode.OFF && visibility == VISIBLE) {
            tradeInfoListener?.onPanelShown()
        }
    }

    private fun onInstrumentChanged(newInstrument: Instrument?) {
        tradeInfoModel.updateUnitsAvailable()
        tradeInfoModel.updateMarginValues()
        tradeInfoModel.updatePipValue()
    }

    /**
     * Runs when units change; units feed units available, margin and pip value.
     */
    private fun onValueChanged(newValue: Double?) {
        tradeInfoModel.updateUnitsAvailable()
        tradeInfoModel.updateMarginValues()
        tradeInfoModel.updatePipValue()
    }

    // changing side will impact units available
    private fun onSideChanged(newSide: TradingSide?) {
        // Pip value also depends on side, so it is recomputed too.
        tradeInfoModel.updateUnitsAvailable()
        tradeInfoModel.updatePipValue()
    }

    private fun onStopLossChanged(newStopLoss: StopLoss?) {
        tradeInfoModel.updatePipValue()
    }

    private fun onDecimalChanged(newDecimal: BigDecimal?) {
        tradeInfoModel.updatePipValue()
    }

    /**
     * Lets the chart reach the same shared model to drive mode and trade.
     */
    fun getTradeInfoModel(): TradeInfoModel = tradeInfoModel

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // The activity is the lifecycle owner, so these observers fire only while it is started
        // and are removed when it is destroyed, not when this view detaches. Each label observer
        // uses !!, so those fields must never emit null.
        tradeInfoModel.pipLabel.observe(context as FragmentActivity, Observer { showPipValue(it!!) })
        // Units are seeded with 0.0 before their observer is added, so onValueChanged gets a
        // non-null value when the observer first receives the current value.
        tradeInfoModel.units.value = 0.0
        tradeInfoModel.unitsAvailableLabel
            .observe(context as FragmentActivity, Observer { showUnitsAvailable(it!!) })
        tradeInfoModel.tradeValue.observe(context as FragmentActivity, Observer { showTradeValue(it!!) })
        tradeInfoModel.marginUsed.observe(context as FragmentActivity, Observer { showMarginUsed(it!!) })
        tradeInfoModel.marginAvailable
            .observe(context as FragmentActivity, Observer { showMarginAvailable(it!!) })
        tradeInfoModel.profitLoss
            .observe(context as FragmentActivity, Observer { showProfitLoss(it!!) })
        tradeInfoModel.movement
            .observe(context as FragmentActivity, Observer { showMovement(it!!) })
        tradeInfoModel.premium.observe(context as FragmentActivity, Observer { showPremium(it!!) })
        tradeInfoModel.commission
            .observe(context as FragmentActivity, Observer { showCommission(it!!) })
        tradeInfoModel.commissionVisible
            .observe(context as FragmentActivity, Observer { updateCommissionVisibility(it) })
        // Registered before the trade observer, so a mode set from onTradeChanged is already
        // handled by applyChartTradingMode.
        tradeInfoModel.mode
            .observe(context as FragmentActivity, Observer { applyChartTradingMode(it!!) })
        tradeInfoModel.instrument.observe(context as FragmentActivity, Observer { onInstrumentChanged(it) })
        tradeInfoModel.units.observe(context as FragmentActivity, Observer { onValueChanged(it) })
        tradeInfoModel.side.observe(context as FragmentActivity, Observer { onSideChanged(it) })
        tradeInfoModel.stopLoss.observe(context as FragmentActivity, Observer { onStopLossChanged(it) })
        tradeInfoModel.trailingStop
            .observe(context as FragmentActivity, Observer { onDecimalChanged(it) })
        tradeInfoModel.price.observe(context as FragmentActivity, Observer { onPriceChanged(it) })
        // Added last, so a trade already held by the model is replayed after every other observer
        // exists.
        tradeInfoModel.trade.observe(context as FragmentActivity, Observer { onTradeChanged(it) })
    }
}
