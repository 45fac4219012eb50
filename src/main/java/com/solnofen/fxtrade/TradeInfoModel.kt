package com.solnofen.fxtrade

import android.app.Application
import android.text.SpannedString
import androidx.lifecycle.AndroidViewModel
import com.solnofen.fxtrade.sdk.FxAccount
import com.solnofen.fxtrade.sdk.Price
import com.solnofen.fxtrade.sdk.Trade
import com.solnofen.fxtrade.sdk.TradingSide
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat
import unnamed.AppContainer

/**
 * The trade shown on the chart (an existing trade or order being modified, or a new order being
 * entered), shared through the activity by the chart screen, its trade-info panel and the order
 * entry replies. Each value is a live value made by its provider.
 */
class TradeInfoModel(application: Application) : AndroidViewModel(application) {

    /** What the chart is doing with a trade. */
    enum class ChartTradingMode {
        OFF,
        MODIFYING_TRADE,
        MODIFYING_ORDER,
        IN_ENTRY_ORDER_FLOW,
        IN_MARKET_ORDER_FLOW,
    }

    val mode = ChartTradingModeProvider()
    val instrument = InstrumentProvider()
    val price = CurrentPriceProvider()
    val trade = CurrentAbstractTradeProvider()
    val side = TradingSideProvider()
    val units = UnitsProvider()
    val stopLoss = StopLossValueProvider()
    val trailingStop = TrailingStopLossValueProvider()
    val unitsAvailable = UnitsAvailableProvider()
    val unitsAvailableLabel = UnitsAvailableLabelProvider()
    val tradeValue = TradeValueProvider()
    val marginUsed = MarginUsedProvider()
    val marginAvailable = MarginAvailableProvider()
    val profitLoss = ProfitLossProvider()
    val movement = ProfitLossMovementProvider()
    val premium = PremiumProvider()
    val commission = CommissionProvider()
    val commissionVisible = HasCommissionProvider()
    val pipValue = PipValueProvider()
    val pipLabel = PipLabelProvider()
    val minimumDistance = MinimumDistanceProvider()

    private val account: FxAccount?
        get() = (getApplication<Application>() as? AppContainer)?.activeAccount

    /** Quote-currency amounts times this give the account (home) currency; 1 when the quote has no conversion. */
    private fun homeConversion(quote: Price, tradingSide: TradingSide): BigDecimal =
        if (quote.hasHomeConversion()) {
            (if (tradingSide == TradingSide.BUY) quote.homeConversionAsk else quote.homeConversionBid) ?: BigDecimal.ONE
        } else {
            BigDecimal.ONE
        }

    private fun formatHome(amount: BigDecimal): String {
        val format = NumberFormat.getInstance()
        format.minimumFractionDigits = 2
        format.maximumFractionDigits = 2
        val currency = account?.accountCurrency() ?: ""
        return (format.format(amount.setScale(2, RoundingMode.HALF_EVEN)) + " " + currency).trim()
    }

    /** The value of one pip on the units, in the account currency (pipValue and its label). */
    fun updatePipValue() {
        val currentInstrument = instrument.value
        val quote = price.value
        if (currentInstrument == null || quote == null) {
            pipValue.value = null
            pipLabel.value = ""
            return
        }
        val tradingSide = side.value ?: TradingSide.BUY
        val value = BigDecimal.valueOf(units.value ?: 0.0).multiply(currentInstrument.pip)
            .multiply(homeConversion(quote, tradingSide))
        pipValue.value = value
        pipLabel.value = formatHome(value)
    }

    /** The units the quote's liquidity offers on the side. */
    fun updateUnitsAvailable() {
        val quote = price.value
        if (quote == null) {
            unitsAvailable.value = null
            unitsAvailableLabel.value = ""
            return
        }
        val available = quote.getAvailableUnits(side.value ?: TradingSide.BUY)
        unitsAvailable.value = available.toDouble()
        unitsAvailableLabel.value = NumberFormat.getInstance().format(available)
    }

    /** Margin the units take (units x mid price x the instrument's margin rate, in the account currency) and the account's margin available. */
    fun updateMarginValues() {
        val currentInstrument = instrument.value
        val quote = price.value
        val currentAccount = account
        if (currentInstrument != null && quote != null) {
            val used = BigDecimal.valueOf(units.value ?: 0.0).multiply(quote.midpoint)
                .multiply(currentInstrument.marginRate ?: BigDecimal.ONE)
                .multiply(homeConversion(quote, side.value ?: TradingSide.BUY))
            marginUsed.value = formatHome(used)
        } else {
            marginUsed.value = ""
        }
        marginAvailable.value = currentAccount?.marginAvailable()?.let { formatHome(it) } ?: ""
    }

    /** For a trade being modified: pips moved from its open price to the closing price, and its profit or loss. */
    fun updateMovement() {
        val openTrade = trade.value as? Trade
        val currentInstrument = instrument.value
        val quote = price.value
        val openPrice = openTrade?.amount // the open price (averagePrice carries the polled P/L, as TradeRowView reads it)
        if (openTrade == null || currentInstrument == null || quote == null || openPrice == null) {
            movement.value = SpannedString("")
            profitLoss.value = SpannedString("")
            return
        }
        // A long closes at the bid, a short at the ask.
        val closePrice = openTrade.side.opposite().getPriceFor(quote)
        var difference = closePrice.subtract(openPrice)
        if (openTrade.side != TradingSide.BUY) {
            difference = difference.negate()
        }
        val pips = difference.divide(currentInstrument.pip, 1, RoundingMode.HALF_EVEN)
        movement.value = SpannedString(pips.toPlainString())
        val pl = difference.multiply(BigDecimal.valueOf(openTrade.price))
            .multiply(homeConversion(quote, openTrade.side.opposite()))
        profitLoss.value = SpannedString(formatHome(pl))
    }

    /** Everything shown for the trade recomputed from the current values. */
    fun refreshTradeState() {
        updateUnitsAvailable()
        updateMarginValues()
        updatePipValue()
        val quote = price.value
        if (quote != null) {
            val tradingSide = side.value ?: TradingSide.BUY
            val value = BigDecimal.valueOf(units.value ?: 0.0).multiply(tradingSide.getPriceFor(quote))
                .multiply(homeConversion(quote, tradingSide))
            tradeValue.value = formatHome(value)
        } else {
            tradeValue.value = ""
        }
    }

    /** The trade left the chart: its values are emptied. */
    fun clearTradeState() {
        side.value = null
        stopLoss.value = null
        trailingStop.value = null
        pipValue.value = null
        pipLabel.value = ""
        unitsAvailable.value = null
        unitsAvailableLabel.value = ""
        tradeValue.value = ""
        marginUsed.value = ""
        marginAvailable.value = ""
        profitLoss.value = SpannedString("")
        movement.value = SpannedString("")
    }

    /** An order entry reply (OrderEntryCallback) counts only for the active account, its amounts in that account's currency. */
    fun isCurrentRequest(requestAccount: FxAccount): Boolean = account?.accountId() == requestAccount.accountId()

    val currency: String
        get() = account?.accountCurrency() ?: ""

    val formatter: NumberFormat
        get() = NumberFormat.getInstance()
}
