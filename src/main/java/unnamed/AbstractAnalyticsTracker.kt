/*
 * Base type for an analytics backend that the app reports screens, trades, orders, sign-ins and
 * other user actions to. It holds two pieces of shared state, the current screen name and an
 * enabled flag, and leaves every tracking call but one to subclasses. trackAction is the one
 * concrete call, and it sends a bare action down the parameterised event path.
 */
package unnamed

import android.content.Context
import com.solnofen.fxtrade.sdk.FxAccount
import com.solnofen.fxtrade.sdk.Instrument
import com.solnofen.fxtrade.sdk.Order
import com.solnofen.fxtrade.sdk.Trade
import java.math.BigDecimal
import org.json.JSONArray
import org.json.JSONObject

public abstract class AbstractAnalyticsTracker {

    /**
     * Starts empty; callers set it, and the base class itself never reads it.
     */
    public var screenName: String = ""
    /**
     * Starts false; this base class never checks it, so implementations decide whether to honour
     * it.
     */
    public var isEnabled : Boolean = false

    public abstract fun initialize(context: Context)

    public abstract fun trackScreenViewed()

    public abstract fun trackNewsSources(newsSources: JSONArray)

    public abstract fun trackFeatureUsed()

    public abstract fun trackFunding(amount: BigDecimal)

    /**
     * The succeeded flag makes one call cover both outcomes, so a failed trade is reported here
     * too, with its source and whether it came from chart trading.
     */
    public abstract fun trackTradeResult(instrument: Instrument, fxAccount: FxAccount, trade: Trade, succeeded: Boolean,
                                         source: String,
                                         chartTrading: Boolean)

    public abstract fun trackOrderResult(instrument: Instrument, fxAccount: FxAccount, order: Order, succeeded: Boolean,
                                         source: String,
                                         chartTrading: Boolean)

    public abstract fun trackSignIn()

    public abstract fun trackSignOut()

    public abstract fun trackSessionStart()

    public abstract fun trackAppBackground()

    public abstract fun trackAppForeground()

    public abstract fun trackAppLaunch()

    public abstract fun trackChartOpened()

    /**
     * Takes the chosen symbol along with the full list and its first five entries, so an
     * implementation can report where in the list the choice sat.
     */
    public abstract fun trackInstrumentSelection(instrument: String, instruments: List<String>, firstFiveInstruments: List<String>)

    /**
     * Takes its own screenName argument rather than using the screenName property.
     */
    public abstract fun trackButtonTap(screenName: String, category: String, button: String)

    public abstract fun trackPropertyChanged(property: String)

    public abstract fun trackDrawingAdded(drawing: String, symbol: String)

    public abstract fun trackDrawingRemoved(drawing: String, symbol: String)

    public abstract fun trackLinkClicked(linkTrackingName: String)

    public abstract fun trackThemeChanged(theme: String)

    public abstract fun trackToggle(action: String, value: Boolean)

    public abstract fun trackOnboardingComplete()

    public abstract fun trackEvent(action: String)

    /**
     * Sends an empty parameter map rather than calling trackEvent, so it takes the same path as
     * parameterised events.
     */
    public fun trackAction(action: String) {
        this.trackEventWithParameters(action, emptyMap())
    }

    public abstract fun trackPriceAlertSet()

    /**
     * tradeValue is the only nullable argument here; implementations must handle its absence.
     */
    public abstract fun trackOrderPlaced(instrumentType: Instrument.Type, fxAccount: FxAccount, orderTypeTrackingString: String, orderSource: String, source: String, isChartTrading: Boolean, action: String, symbol: String, units: Double, direction: String, associatedOrders: JSONArray, trackResult: String, tradeValue: Long?, extraParams: Map<String, Any>)

    public abstract fun trackEventObject(properties: JSONObject)

    /**
     * The sink that trackAction's calls reach, so an implementation must accept an empty parameter
     * map.
     */
    public abstract fun trackEventWithParameters(
        action: String,
        parameters: Map<String, Any>
    )
}
