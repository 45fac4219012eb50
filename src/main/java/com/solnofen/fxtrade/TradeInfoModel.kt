package com.solnofen.fxtrade

import android.app.Application
import androidx.lifecycle.AndroidViewModel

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
}
