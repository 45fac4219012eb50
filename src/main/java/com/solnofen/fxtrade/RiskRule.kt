/*
 * Reads one risk setting per rule kind (an enabled flag, a type string and a decimal value) from
 * SharedPreferences and turns it into an amount for an order. Each nested subclass passes its own
 * preference key resources to the constructor, which reads the three values once, so later calls
 * work from that snapshot rather than from live preferences. computeAmount branches on the type
 * predicates and hands the percentage cases to PriceCalculator, while UnitsRisk resolves an order
 * size and filters text input instead. The companion builds a React Native bridge map of the
 * current settings, and equality depends only on enabled, type and value.
 */
package com.solnofen.fxtrade

import android.content.SharedPreferences
import android.content.res.Resources
import android.text.InputFilter
import android.text.method.DigitsKeyListener
import androidx.preference.EditTextPreference
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.solnofen.fxtrade.core.model.R
import com.solnofen.fxtrade.sdk.FxAccount
import com.solnofen.fxtrade.sdk.Instrument
import com.solnofen.fxtrade.sdk.Price
import com.solnofen.fxtrade.sdk.TradingSide
import java.math.BigDecimal
import java.math.RoundingMode
import unnamed.Logger

/**
 * The constructor's Int arguments are string resource ids whose strings are the preference keys.
 * defaultTypeResource supplies the type string used when no type is stored.
 */
abstract class RiskRule internal constructor(
        val resources: Resources,
        prefs: SharedPreferences,
        enabledResource: Int,
        typeResource: Int,
        valueResource: Int,
        defaultTypeResource: Int) {

    /**
     * The default is never null, so the non-null assertion only fails if the stored value itself
     * is null. The stored string must match a resource string exactly for any of the type
     * predicates below to be true.
     */
    val type: String = prefs.getString(resources.getString(typeResource), resources.getString(defaultTypeResource))!!
    /**
     * This must be initialized before enabled, because enabled reads value and Kotlin runs
     * property initializers in declaration order. A missing key gives "0", which later makes
     * enabled false.
     */
    val value: BigDecimal = parseValue(prefs.getString(resources.getString(valueResource), "0")!!)
    // Anything less than or equal to 0 means don't use this type.
    val enabled: Boolean = prefs.getBoolean(resources.getString(enabledResource), false) && value > BigDecimal.ZERO

    /**
     * Returns the amount for the stored type. Each subclass returns BigDecimal.ZERO when no branch
     * matches, including percent NAV or balance with units equal to 0.0.
     */
    abstract fun computeAmount(units: Double, quotePrice: Price?,
                               instrument: Instrument,
                               scale: Int,
                               tradingSide: TradingSide,
                               account: FxAccount): BigDecimal?

    open fun getInputFilter(entry: CharSequence): InputFilter? {
        // Null means no input filter is applied. Only UnitsRisk overrides this.
        return null
    }

    /**
     * Trim input to valid characters only.
     * @param preference the Preference containing the value
     * @param entryName the entry name of the Preference, used to distinguish type
     */
    open fun trimToValid(preference: EditTextPreference, entryName: CharSequence) {}

    /**
     * Each predicate compares type with a localized resource string. At most one predicate is true
     * at a time, as long as the resource strings differ.
     */
    val isPips: Boolean
        get() = type == resources.getString(R.string.risk_type_pips)

    val isPercentPrice: Boolean
        get() = type == resources.getString(R.string.risk_type_percent_price)

    val isPercentBalance: Boolean
        get() = type == resources.getString(R.string.risk_type_percent_balance)

    val isPercentNav: Boolean
        get() = type == resources.getString(R.string.risk_type_percent_nav)

    open val primaryLabel: String?
        get() = null

    open val secondaryLabel: String?
        get() = null

    /**
     * Commas are turned into dots first, so "1,5" parses as 1.5. Any unparsable text, such as an
     * empty string or "abc", is logged and becomes ZERO, which disables the rule.
     */
    private fun parseValue(text: String): BigDecimal {
        return try {
            BigDecimal(text.replace(',', '.'))
        } catch (e: Exception) {
            Logger.error(e, "Cannot convert $text to BigDecimal")
            BigDecimal.ZERO
        }
    }

    /**
     * Uses BigDecimal.toString, so a value stored as "1.50" prints as 1.50 with its scale kept.
     */
    override fun toString(): String {
        return "$value $type; enabled: $enabled"
    }

    /**
     * Rule whose percent price case adds a percentage to the quote through
     * PriceCalculator.addPercentPrice.
     */
    class BoundsRisk(res: Resources, prefs: SharedPreferences) : RiskRule(
            res,
            prefs,
            R.string.pref_key_bounds_enabled,
            R.string.pref_key_bounds_type,
            R.string.pref_key_bounds_value,
            2131951856) {

        override fun computeAmount(units: Double, quotePrice: Price?, instrument: Instrument,
                                   scale: Int, tradingSide: TradingSide, account: FxAccount): BigDecimal? {
            return when {
                // Pips keep at most one decimal place, with HALF_UP rounding. For example, 12.35
                // with displayPrecisionScale 5 gives scale min(1, 5) = 1 and so 12.4, while a
                // scale of 0 gives 12.
                isPips -> value.setScale(Math.min(1, instrument.displayPrecisionScale), RoundingMode.HALF_UP)
                isPercentPrice -> PriceCalculator.addPercentPrice(quotePrice, scale, tradingSide, value)
                // The percent NAV and percent balance branches need a non-zero unit count. With
                // units 0.0 they fall through to ZERO. The two branches differ only in passing
                // account.nav or account.balance().
                units != 0.0 && isPercentNav -> PriceCalculator.computeAskBoundPrice(units, quotePrice, instrument, tradingSide, value, account.nav)
                units != 0.0 && isPercentBalance -> PriceCalculator.computeAskBoundPrice(units, quotePrice, instrument, tradingSide, value, account.balance())
                else -> BigDecimal.ZERO
            }
        }

        /**
         * Only another BoundsRisk can be equal, and then only when the enabled, type and value
         * checks in RiskRule.equals pass.
         */
        override fun equals(other: Any?): Boolean {
            return other is BoundsRisk && super.equals(other)
        }
    }

    /**
     * Same branch layout as BoundsRisk, but the percent price case subtracts the percentage and
     * the account cases call computeAskStopLimit.
     */
    class DistanceRisk(res: Resources, prefs: SharedPreferences) : RiskRule(
            res,
            prefs,
            R.string.pref_key_bounds_enabled,
            R.string.pref_key_bounds_type,
            R.string.pref_key_bounds_value,
            2131951856) {

        override fun computeAmount(units: Double, quotePrice: Price?, instrument: Instrument,
                                   scale: Int, tradingSide: TradingSide, account: FxAccount): BigDecimal? {
            return when {
                isPips -> value.setScale(Math.min(1, instrument.displayPrecisionScale), RoundingMode.HALF_UP)
                // quotePrice may be null here and is passed on unchecked.
                isPercentPrice -> PriceCalculator.subtractPercentPrice(quotePrice, scale, tradingSide, value)
                units != 0.0 && isPercentNav -> PriceCalculator.computeAskStopLimit(units, quotePrice, instrument, tradingSide, value, account.nav)
                units != 0.0 && isPercentBalance -> PriceCalculator.computeAskStopLimit(units, quotePrice, instrument, tradingSide, value, account.balance())
                else -> BigDecimal.ZERO
            }
        }

        override fun equals(other: Any?): Boolean {
            return other is DistanceRisk && super.equals(other)
        }
    }

    /**
     * Take profit rule. Its percent price and account cases go to computeTakeProfitPrice and
     * computeLimitForSide.
     */
    class PercentageRisk(res: Resources, prefs: SharedPreferences) : RiskRule(
            res,
            prefs,
            R.string.pref_key_take_profit_enabled,
            R.string.pref_key_take_profit_type,
            R.string.pref_key_take_profit_value,
            2131953876) {

        override fun computeAmount(units: Double, quotePrice: Price?, instrument: Instrument,
                                   scale: Int, tradingSide: TradingSide, account: FxAccount): BigDecimal? {
            return when {
                isPips -> value.setScale(Math.min(1, instrument.displayPrecisionScale), RoundingMode.HALF_UP)
                isPercentPrice -> PriceCalculator.computeTakeProfitPrice(quotePrice, scale, tradingSide, value)
                units != 0.0 && isPercentNav -> PriceCalculator.computeLimitForSide(units, quotePrice, instrument, tradingSide, value, account.nav)
                units != 0.0 && isPercentBalance -> PriceCalculator.computeLimitForSide(units, quotePrice, instrument, tradingSide, value, account.balance())
                else -> BigDecimal.ZERO
            }
        }

        override fun equals(other: Any?): Boolean {
            return other is PercentageRisk && super.equals(other)
        }
    }

    /**
     * Stop loss rule. It also records whether the stored stop form is the guaranteed one.
     */
    class GuaranteedStopRisk(res: Resources, prefs: SharedPreferences) : RiskRule(
            res,
            prefs,
            R.string.pref_key_guaranteed_stop_loss_enabled,
            R.string.pref_key_guaranteed_stop_loss_type,
            R.string.pref_key_guaranteed_stop_loss_value,
            R.string.pref_val_risk_type_default) {

        /**
         * True only when the stored form string equals the guaranteed value string. A missing key
         * falls back to the default form string, which gives false unless that default matches the
         * guaranteed value.
         */
        val isGuaranteed: Boolean =
                prefs.getString(res.getString(R.string.pref_key_guaranteed_stop_loss_form), res.getString(R.string.pref_val_stop_loss_default)) ==
                        res.getString(R.string.pref_val_stop_loss_guaranteed)

        override fun computeAmount(units: Double, quotePrice: Price?, instrument: Instrument,
                                   scale: Int, tradingSide: TradingSide, account: FxAccount): BigDecimal? {
            return when {
                isPips -> value.setScale(Math.min(1, instrument.displayPrecisionScale), RoundingMode.HALF_UP)
                // The percent price case goes to computeStopPrice, and the account cases go to
                // computeStopLimitForSide.
                isPercentPrice -> PriceCalculator.computeStopPrice(quotePrice, scale, tradingSide, value)
                units != 0.0 && isPercentNav -> PriceCalculator.computeStopLimitForSide(units, quotePrice, instrument, tradingSide, value, account.nav)
                units != 0.0 && isPercentBalance -> PriceCalculator.computeStopLimitForSide(units, quotePrice, instrument, tradingSide, value, account.balance())
                else -> BigDecimal.ZERO
            }
        }

        override fun equals(other: Any?): Boolean {
            return other is GuaranteedStopRisk && super.equals(other)
        }
    }

    class TrailingStopRisk(res: Resources, prefs: SharedPreferences) : RiskRule(
            res,
            prefs,
            R.string.pref_key_trailing_stop_enabled,
            R.string.pref_key_trailing_stop_type,
            R.string.pref_key_trailing_stop_value,
            R.string.risk_type_percent_units) {

        /**
         * Unlike the other rules, this method checks for a null quote first.
         */
        override fun computeAmount(units: Double, quotePrice: Price?,
                                   instrument: Instrument, scale: Int,
                                   tradingSide: TradingSide, account: FxAccount): BigDecimal? {
            when {
                // With a null quote this returns ZERO for every type, pips included, before any
                // type check runs.
                quotePrice == null -> return BigDecimal.ZERO
                isPips -> return value.setScale(Math.min(1, instrument.displayPrecisionScale), RoundingMode.HALF_UP)
                // The percent price case goes to computePercentUnits, and the account cases go to
                // computeMaxUnitsWithinLimit with NAV or balance.
                isPercentPrice -> return PriceCalculator.computePercentUnits(instrument, quotePrice, tradingSide, value)
                units != 0.0 && isPercentNav -> return PriceCalculator.computeMaxUnitsWithinLimit(units, quotePrice, instrument, tradingSide, value, account.nav)
                units != 0.0 && isPercentBalance -> return PriceCalculator.computeMaxUnitsWithinLimit(units, quotePrice, instrument, tradingSide, value, account.balance())
                else -> return BigDecimal.ZERO
            }
        }

        override fun equals(other: Any?): Boolean {
            return other is TrailingStopRisk && super.equals(other)
        }
    }

    /**
     * Order size rule. It has its own type set of units, percent of leveraged NAV and price, next
     * to the inherited predicates.
     */
    class UnitsRisk(res: Resources, prefs: SharedPreferences) :
            RiskRule(res,
                    prefs,
                    R.string.pref_key_order_size_enabled,
                    R.string.pref_key_order_size_type,
                    R.string.pref_key_order_size_value,
                    2131953965) {

        /**
         * This label decides in allowedDigits whether decimal separators may be typed.
         */
        private val unitsLabel: String = res.getString(R.string.units)
        override val primaryLabel: String = res.getString(R.string.pref_key_order_size_type)
        override val secondaryLabel: String = res.getString(R.string.pref_key_order_size_value)

        val isPercentLeveragedNav: Boolean
            get() = type == resources.getString(R.string.risk_type_percent_leveraged_nav)

        val isUnitsType: Boolean
            get() = type == resources.getString(R.string.risk_type_units)

        val isPriceType: Boolean
            get() = type == resources.getString(R.string.risk_type_price)

        /**
         * Always throws. The order size is obtained through resolveUnitsValue instead.
         */
        override fun computeAmount(units: Double, quotePrice: Price?, instrument: Instrument,
                                   scale: Int, tradingSide: TradingSide, account: FxAccount): BigDecimal? {
            throw UnsupportedOperationException()
        }

        /**
         * DigitsKeyListener rejects typed characters that are not in the allowed set, so a units
         * entry accepts integers only.
         */
        override fun getInputFilter(entry: CharSequence): InputFilter? {
            return DigitsKeyListener.getInstance(allowedDigits(entry))
        }

        /**
         * Truncates the stored text at its first disallowed character. For example, with only
         * digits allowed, "12a34" becomes "12".
         */
        override fun trimToValid(preference: EditTextPreference, entryName: CharSequence) {
            val allowedDigits = allowedDigits(entryName)

            // Null text is treated as empty.
            var text: String = preference.text ?: ""

            // The preference is written only when a bad character is found. Valid text is left
            // untouched, and the early return stops after the first cut.
            for (i in 0 until text.length) {
                if (!allowedDigits.contains(text[i].toString())) {
                    text = text.substring(0, i)
                    preference.text = text
                    return
                }
            }
        }

        /**
         * Returns 0.0 when the rule is disabled or the type matches none of the three cases.
         */
        fun resolveUnitsValue(instrument: Instrument?, mTradingSide: TradingSide?, account: FxAccount, price: Price?): Double {
            if (!enabled) {
                return 0.0
            }

            var units = 0.0

            // Matches type against localized resource strings, in order. Only the first equal
            // branch runs.
            when (type) {
                resources.getString(R.string.risk_type_units) -> units = value.toDouble()
                // Both instrument and mTradingSide are asserted non-null here, so a null for
                // either throws NullPointerException for this type. price is passed as it is.
                resources.getString(R.string.risk_type_percent_leveraged_nav) -> units = PriceCalculator.computeRiskUnits(account, instrument!!, mTradingSide!!, value, price)
                // Only the trading side must be non-null for the price type.
                resources.getString(R.string.risk_type_price) -> units = PriceCalculator.computeConversionRate(mTradingSide!!, value, price)
            }

            return units
        }

        /**
         * Return the digits allowed in this type.
         * @param entryName the entry name of the Preference, used to distinguish type
         */
        fun allowedDigits(entryName: CharSequence): String {
            // Compares the entry name with the localized units label. Any other entry also allows
            // '.' and ',', which parseValue treats as the same decimal separator.
            return if (unitsLabel == entryName) "0123456789" else "0123456789.,"
        }

        override fun equals(other: Any?): Boolean {
            return other is UnitsRisk && super.equals(other)
        }
    }

    companion object RiskSettingsMapper {

        /**
         * Maps the units type predicates to fixed names for the bridge map, checked in this order.
         * An unknown type gives an empty string.
         */
        fun unitsTypeName(units: UnitsRisk): String {
            return when {
                units.isUnitsType -> "units"
                units.isPercentLeveragedNav -> "percent_leveraged_nav"
                units.isPriceType -> "price"
                else -> ""
            }
        }

        /**
         * Maps the shared type predicates to fixed names for the bridge map. Types that only
         * UnitsRisk knows, or unknown types, give an empty string.
         */
        fun riskTypeName(riskManagement: RiskRule): String {
            return when {
               riskManagement.isPips -> "pips"
               riskManagement.isPercentPrice -> "percent_price"
               riskManagement.isPercentBalance -> "percent_balance"
               riskManagement.isPercentNav -> "percent_nav"
               else -> ""
            }
        }

        /**
         * Builds a fresh snapshot of the preferences on each call, because each rule reads its
         * values in its constructor.
         */
        fun toWritableMap(res: Resources): WritableMap {
            // The preferences come from the application singleton. The non-null assertion on the
            // next step throws if they are unavailable.
            val prefs = MainApplication.instance.getPreferences()

            val returnMap = Arguments.createMap()

            val orderSize = UnitsRisk(res, prefs!!)
            val takeProfit = PercentageRisk(res, prefs)
            val guaranteedStop = GuaranteedStopRisk(res, prefs)
            val trailingStop = TrailingStopRisk(res, prefs)
            val bounds = BoundsRisk(res, prefs)

            returnMap.putBoolean("orderSizeEnabled", orderSize.enabled)
            returnMap.putString("orderSizeType", unitsTypeName(orderSize))
            // Values go out as BigDecimal.toString text, so scale is kept ("1.50") and very small
            // values may appear in exponent form, such as 1E-7.
            returnMap.putString("orderSizeValue", orderSize.value.toString())
            returnMap.putBoolean("takeProfitEnabled", takeProfit.enabled)
            returnMap.putString("takeProfitType", riskTypeName(takeProfit))
            returnMap.putString("takeProfitValue", takeProfit.value.toString())
            returnMap.putBoolean("stopLossEnabled", guaranteedStop.enabled)
            returnMap.putString("stopLossType", riskTypeName(guaranteedStop))
            // The stop loss fields are taken from GuaranteedStopRisk, and its form is reduced to
            // one of two fixed strings.
            returnMap.putString("stopLossForm", if (guaranteedStop.isGuaranteed) "Guaranteed" else "Normal")
            returnMap.putString("stopLossValue", guaranteedStop.value.toString())
            returnMap.putBoolean("trailingStopEnabled", trailingStop.enabled)
            returnMap.putString("trailingStopType", riskTypeName(trailingStop))
            returnMap.putString("trailingStopValue", trailingStop.value.toString())
            returnMap.putBoolean("boundsEnabled", bounds.enabled)
            returnMap.putString("boundsType", riskTypeName(bounds))
            returnMap.putString("boundsValue", bounds.value.toString())

            return returnMap
        }
    }

    /**
     * BigDecimal equality takes scale into account, so values parsed from "1.0" and "1" make two
     * rules unequal.
     */
    override fun equals(other: Any?): Boolean {
        return (other is RiskRule
                && other.enabled == enabled
                && other.type == type
                && other.value == value)
    }

    /**
     * Uses the same three fields as equals with the 17/31 scheme, so equal rules get equal hash
     * codes. This includes the scale rule, because BigDecimal.hashCode also depends on scale.
     */
    override fun hashCode(): Int {
        var result = 17
        result = result * 31 + if (enabled) 1 else 0
        result = result * 31 + type.hashCode()
        result = result * 31 + value.hashCode()
        return result
    }
}
