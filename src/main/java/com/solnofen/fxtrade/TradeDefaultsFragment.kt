/*
 * A settings screen for default trade risk options: it loads a preference XML and keeps the
 * summaries, titles and input rules of its list, checkbox and text preferences in step with what
 * the user picks. Typing in a number field is limited by filters, which swap between ',' and '.'
 * based on the locale's decimal separator, and the typed value is then checked before it is
 * stored. The guaranteed-stop checkbox and the stop-loss type list clear each other when the
 * trailing-stop type would clash with a guaranteed stop. At creation it records a snapshot of
 * RiskRule objects built from the stored preferences. When the fragment is destroyed it builds the
 * rules again and sends an analytics event for each rule that no longer equals its snapshot.
 */
package com.solnofen.fxtrade

import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.preference.CheckBoxPreference
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.Preference.OnPreferenceChangeListener
import androidx.preference.Preference.OnPreferenceClickListener
import androidx.preference.PreferenceGroup
import com.solnofen.fxtrade.core.model.R.string
import com.solnofen.fxtrade.sdk.FxAccount
import com.solnofen.fxtrade.sdk.GslMode
import com.solnofen.fxtrade.sdk.RequestType
import com.solnofen.fxtrade.ui.CustomToolbar
import unnamed.Analytics
import unnamed.DisplayUtils
import unnamed.Logger
import unnamed.BlockingResult
import unnamed.SourceTabProvider
import unnamed.ThemeColors
import java.text.DecimalFormat
import java.text.NumberFormat

/**
 * Acts as a preference screen, a listener for shared-preference changes, and a source-tab provider
 * for analytics.
 */
class TradeDefaultsFragment : BackPressedPreferenceFragment(),
    OnSharedPreferenceChangeListener,
    SourceTabProvider {

    /**
     * Read again on each access, so it follows whichever account is active at that moment.
     */
    private val account: FxAccount?
        get() = MainApplication.instance.activeAccount

    /**
     * Only valid once a preference screen is loaded, because it reads that screen's preference
     * store.
     */
    private val preferenceStore: SharedPreferences
        get() = preferenceScreen.sharedPreferences!!

    /**
     * Set in onCreateView while the top-level groups are scanned; both stay null if their group
     * keys are not found.
     */
    var stopLossTypePreference: ListPreference? = null
    var gslEnabledPreference: CheckBoxPreference? = null
    /**
     * Maps a localized value-type label to the fixed English name sent to analytics.
     */
    private val trackingValueLabels = HashMap<String, String>()

    /**
     * Only this char is taken from the default locale; the two fields below fold every other
     * locale onto ',' as decimal separator and '.' as grouping separator.
     */
    private val localeDecimalSeparator =
        (NumberFormat.getInstance() as DecimalFormat).getDecimalFormatSymbols().getDecimalSeparator()
    private var decimalSeparator: Char
    private var groupingSeparator: Char

    /**
     * Example: a locale whose decimal separator is ',' gets ',' as decimal separator and '.' as
     * grouping separator, so typed "1.5" becomes "1,5".
     */
    init {
        if ('.' == localeDecimalSeparator) {
            decimalSeparator = '.'
            groupingSeparator = ','
        } else {
            decimalSeparator = ','
            groupingSeparator = '.'
        }
    }

    /**
     * Returns true in every case so the new stop-loss type is kept; the only side effect is
     * clearing a checked guaranteed-stop box when the trailing type is chosen.
     */
    private fun onTrailingStopChanged(preference: Preference, newValue: Any?): Boolean {
        if (newValue == getString(R.string.tradedefaults_trailing_stop_loss_type_value)) {
            if (gslEnabledPreference!!.isChecked) {
                gslEnabledPreference!!.isChecked = false
                val toastText = (getString(string.disabled) + " : "
                        + getString(string.trailing_stop))
                Toast.makeText(activity, toastText, Toast.LENGTH_LONG).show()
            }
        }
        return true
    }


    /**
     * Only installs a bind hook, so the dialog's EditText is configured when the dialog binds it;
     * returning true marks the click as consumed.
     */
    private fun onEditTextPreferenceClick(clickedPreference: Preference): Boolean {
        val preference = clickedPreference as EditTextPreference

        preference.setOnBindEditTextListener { editText ->
            configureEditText(preference, editText)
        }

        return true
    }

    /**
     * Order matters: applyNumericFilter replaces all filters with setFilters, so the format filter
     * from the RiskRule must be added after it or it would be wiped out.
     */
    private fun configureEditText(editPref: EditTextPreference, editText: EditText) {
        normalizeDecimal(editText)
        setupNumericInput(editPref, editText)
        applyCurrentFormatToEditText(editPref, editText)
    }

    /**
     * Mirrors onTrailingStopChanged: turning the guaranteed stop on while the type is trailing
     * switches the type to pips and shows a toast.
     */
    private fun onGslToggled(preference: Preference, newValue: Any?): Boolean {
        if (newValue == true && stopLossTypePreference != null) {
            if (stopLossTypePreference!!.value == getString(R.string.tradedefaults_trailing_stop_loss_type_value)) {
                stopLossTypePreference!!.value = getString(R.string.stoploss_type_pips_value)
                val toastText = (getString(string.disabled) + " : "
                        + getString(string.guaranteed_stop_loss))
                Toast.makeText(activity, toastText, Toast.LENGTH_LONG).show()
            }
        }

        return true
    }

    /**
     * Acts as a change listener, so returning false rejects the value and leaves the stored
     * preference unchanged; an empty string is always accepted.
     */
    private fun validateDecimalInput(preference: Preference?, value: Any?): Boolean {
        val input = value.toString()
        val isValid: Boolean

        if (input.isEmpty()) {
            isValid = true
        } else {
            // Accepts digits with an optional separator followed by one or two digits; with '.' as
            // separator "12.5" passes, while "12.345", ".5" and "12." are rejected.
            isValid = input.matches(Regex("^\\d+(?:${Regex.escape(decimalSeparator.toString())}\\d{1,2})?$|^$"))

            if (!isValid) {
                Toast.makeText(
                    context,
                    string.incorrect_decimal_value,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        return isValid
    }

    /**
     * Rewrites a stored value that uses the grouping char into the decimal form before editing,
     * then puts the cursor at the end.
     */
    private fun normalizeDecimal(editText: EditText) {
        val current = editText.getText().toString()
        val normalized: String = current.replace(groupingSeparator, decimalSeparator)
        editText.setText(normalized)
        editText.setSelection(normalized.length)
    }

    /**
     * The filter maps the grouping separator and the locale's separator onto decimalSeparator,
     * then rejects the whole insertion by returning "" if the resulting text breaks any rule.
     */
    private fun applyNumericFilter(editText: EditText) {
        editText.setFilters(
            arrayOf<InputFilter>(
                object : InputFilter {
                    private val allowedDigits = "0123456789"

                    override fun filter(
                        source: CharSequence,
                        start: Int,
                        end: Int,
                        dest: Spanned,
                        dstart: Int,
                        dend: Int
                    ): CharSequence? {
                        // A second separator is allowed only while the existing text has none.
                        val allowedChars = if (dest.indexOf(decimalSeparator) < 0) {
                            allowedDigits + decimalSeparator
                        } else {
                            allowedDigits
                        }

                        val builder = StringBuilder(end - start)
                        for (i in start until end) {
                            val c = source[i]
                            // Typing either the grouping char or the locale's own separator
                            // inserts decimalSeparator instead.
                            if (c == groupingSeparator || c == localeDecimalSeparator) {
                                builder.append(decimalSeparator)
                            } else {
                                builder.append(c)
                            }
                        }

                        // Builds the text as it would look after the edit, so the rules are
                        // checked on the full result and not only on the inserted chars.
                        val updatedText = dest.toString().substring(0, dstart) +
                                builder.toString() +
                                dest.toString().substring(dend)

                        // Rejects a leading zero followed only by digits: typing "5" after "0"
                        // gives "05" and is refused, while "0,5" is kept.
                        if (updatedText.matches(Regex("^0\\d+"))) return ""
                        if (updatedText.count { it == decimalSeparator } > 1) return ""

                        for (char in builder) {
                            if (allowedChars.indexOf(char) < 0) return ""
                        }

                        // Null tells Android to keep the source as is; the builder is returned
                        // only when a separator was swapped.
                        return if (builder.toString() == source.toString()) null else builder
                    }
                }
            )
        )
    }

    /**
     * Runs only for an EditTextPreference whose field is exactly number-with-decimal input; any
     * other input-type flags skip both the filter and the validator.
     */
    private fun setupNumericInput(preference: Preference?, editText: EditText) {
        if (preference !is EditTextPreference) return
        // Compared for exact equality, so a field that also sets, for example, the signed flag
        // does not match.
        if (editText.getInputType() != (InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)) return
        applyNumericFilter(editText)
        setDecimalValidator(preference)
    }


    /**
     * Replaces any change listener already set on this preference.
     */
    private fun setDecimalValidator(preference: Preference) {
        preference.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, value ->
            validateDecimalInput(preference, value)
        }
    }

    /**
     * Only EditTextPreferences get the click listener; other preference types are left unchanged.
     */
    private fun setMoveCursorToEndListener(
        moveCursorToEndClickListener: OnPreferenceClickListener,
        preference: Preference
    ) {
        if (preference is EditTextPreference) {
            (preference as EditTextPreference).setOnPreferenceClickListener(
                moveCursorToEndClickListener
            )
        }
    }

    /**
     * Sends one "Update Trade Defaults" event whose properties come from TradeDefaultsTrackingMap.
     */
    private fun trackOptionUpdate(option: RiskRule?, trackingOptionName: String) {
        if (option == null) return

        Analytics.getInstance().track(
            "Update Trade Defaults",
            TradeDefaultsTrackingMap(trackingOptionName, option, this)
        )
    }

    /**
     * Compares a freshly built rule with the snapshot of the same class; a missing snapshot also
     * counts as a change, since the rule never equals null.
     */
    private fun saveIfChanged(option: RiskRule, trackingOptionName: String) {
        val oldOption = findOptionByType(option.javaClass, options)
        if (option != oldOption) trackOptionUpdate(option, trackingOptionName)
    }

    /**
     * Each rule is rebuilt from the current preferences and labelled with a fixed analytics name.
     */
    private fun trackAllOptions() {
        val res = resources
        val prefs = preferenceStore

        saveIfChanged(RiskRule.UnitsRisk(res, prefs), "Trade Size")
        saveIfChanged(RiskRule.PercentageRisk(res, prefs), "Take Profit")
        saveIfChanged(RiskRule.GuaranteedStopRisk(res, prefs), "Stop Loss")
        saveIfChanged(RiskRule.TrailingStopRisk(res, prefs), "Trailing Stop")
        saveIfChanged(RiskRule.DistanceRisk(res, prefs), "Bounds")
    }

    /**
     * Each missing link (no key, no rule for it, no controlling list, no selected entry) returns
     * without touching the field.
     */
    private fun applyCurrentFormatToEditText(dependentPreference: EditTextPreference, editText: EditText) {
        val dependentKey = dependentPreference.key ?: return
        if (!optionsByKey.containsKey(dependentKey)) return

        val dependent: RiskRule = optionsByKey[dependentKey]!!
        // The rule's primaryLabel is used as the key of the ListPreference whose current entry
        // picks the input filter.
        val controllerKey: String = dependent.primaryLabel!!
        val controller = findPreference<ListPreference>(controllerKey) ?: return
        val currentEntry: CharSequence = controller.entry ?: return

        DisplayUtils.replaceOrAddFilter(editText, dependent.getInputFilter(currentEntry))
    }

    /**
     * Uses the rule's secondaryLabel as the key of the value field, and trims that field against
     * the newly selected entry.
     */
    private fun syncTypeToOption(typePreference: ListPreference) {
        val dependentPref = typePreference.key
        if (!optionsByKey.containsKey(dependentPref)) return

        val dependent: RiskRule = optionsByKey[dependentPref]!!
        val valuePreferenceKey: String = dependent.secondaryLabel!!
        val valuePreference = findPreference<EditTextPreference>(valuePreferenceKey) ?: return
        val currentEntry: CharSequence = typePreference.entry ?: return

        dependent.trimToValid(valuePreference, currentEntry)
    }

    /**
     * A null preference matches neither branch, so nothing happens.
     */
    private fun refreshSummary(preference: Preference?) {
        if (preference is ListPreference) {
            val typePreference = preference
            val entry: CharSequence = typePreference.entry ?: return
            // Percent signs are doubled because a ListPreference summary goes through string
            // formatting, so an entry such as "% NAV" would otherwise break it.
            typePreference.summary = entry.toString().replace("%", "%%")
            syncTypeToOption(typePreference)
        } else if (preference is EditTextPreference) {
            val editTextPreference = preference
            val value = editTextPreference.text!!
            // Shows the stored text with the grouping char swapped for the decimal separator, the
            // same form the edit field uses.
            editTextPreference.summary = value.replace(groupingSeparator, decimalSeparator)
        }
    }

    /**
     * Analytics properties for one rule; "Value Type" is null when the rule's type has no entry in
     * trackingValueLabels.
     */
    internal class TradeDefaultsTrackingMap(
        optionName: String,
        option: RiskRule,
        fragment: TradeDefaultsFragment
    ) : HashMap<String?, Any?>() {
        init {
            put("Name", optionName)
            put("Enabled", if (option.enabled) "True" else "False")
            put("Value Type", fragment.trackingValueLabels.get(option.type))
            put("Value", option.value.toString())
        }
    }

    /**
     * Blocks the calling thread on promise.get() until the cached accounts arrive; returns true as
     * soon as one account's guaranteed-stop mode is ALLOWED.
     */
    private fun isGuaranteedStopLossAllowed(): Boolean {
        val promise = BlockingResult<List<FxAccount>?>()
        val facade = MainApplication.instance.activeClient
        if (facade != null) {
            facade.fetchAccountsByType(RequestType.CACHE, promise)

            try {
                // Any failure while waiting or reading settings is logged and treated as not
                // allowed.
                val accounts = promise.get()
                if (accounts != null) {
                    for (account in accounts) {
                        val settings = account.guaranteedStopLossOrder()
                        if (settings?.mode == GslMode.ALLOWED) return true
                    }
                }
            } catch (e: Exception) {
                Logger.e(e, "Error while reading GSLO settings")
            }
        }

        return false
    }

    override fun getSourceTab(): String? {
        return "Settings"
    }

    /**
     * With the legacy flag on, back returns to SettingsFragment in main_container and reports the
     * press as handled; without it, false is returned.
     */
    override fun onBackPressedFragment(): Boolean {
        if (resources.getBoolean(R.bool.account_legacy_enabled)) {
            val fragmentManager = getParentFragmentManager()
            val transaction = fragmentManager.beginTransaction()
            transaction.replace(
                R.id.main_container,
                SettingsFragment(),
                SettingsFragment::class.java.getSimpleName()
            )
            transaction.commit()
            return true
        } else {
            return false
        }
    }

    /**
     * The XML must be loaded first, because buildOptions and initOptions read preferenceStore,
     * which needs the preference screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.trade_defaults_preferences)
        buildOptions()

        // Keys are localized strings; if two of them share the same text, the later put wins.
        trackingValueLabels.put(getString(R.string.units), "Units")
        trackingValueLabels.put(getString(R.string.percent_volume), "% NAV")
        trackingValueLabels.put(getString(R.string.currency_piece), "Home Currency")
        trackingValueLabels.put(getString(R.string.stop_loss_value_pips), "Pips")
        trackingValueLabels.put(getString(R.string.stop_loss_value_fraction), "% Price")
        trackingValueLabels.put(getString(R.string.trade_value_percent), "% NAV")
        trackingValueLabels.put(getString(R.string.percentage), "% Balance")
        // Snapshot of the rules at creation; trackAllOptions compares against it in onDestroy.
        initOptions()
    }

    /**
     * Wires the listeners for each top-level preference and for one level of nested preferences;
     * deeper nesting is not scanned.
     */
    override fun onCreateView(
        paramLayoutInflater: LayoutInflater,
        paramViewGroup: ViewGroup?,
        paramBundle: Bundle?
    ): View {
        val view = super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle)!!
        // Opened over the settings list: it covers it.
        view.setBackgroundColor(ThemeColors.resolveColor(requireContext(), R.attr.backgroundPrimary))
        val pref = preferenceStore
        // Registered here and unregistered in onDestroyView, so summaries refresh only while the
        // view exists.
        pref.registerOnSharedPreferenceChangeListener(this)

        val moveCursorToEndClickListener = OnPreferenceClickListener { preference ->
            onEditTextPreferenceClick(preference)
        }

        val prefCount = getPreferenceScreen().getPreferenceCount()
        for (idx in 0 until prefCount) {
            val basePref = getPreferenceScreen().getPreference(idx)

            // The type preference is looked up before configureStopLossGroup runs, and that method
            // may then remove it from the group.
            if (basePref.key == getString(R.string.tradedefaults_stop_loss_group_key)) {
                stopLossTypePreference =
                    (basePref as PreferenceGroup).findPreference<ListPreference>(
                        getString(R.string.tradedefaults_stop_loss_type_key)
                    )
            }
            if (basePref.key == getString(R.string.tradedefaults_gsl_group_key)) {
                gslEnabledPreference = (basePref as PreferenceGroup).findPreference<CheckBoxPreference>(
                    getString(R.string.tradedefaults_gsl_on_key)
                )
                gslEnabledPreference!!.onPreferenceChangeListener =
                    OnPreferenceChangeListener { preference, newValue ->
                        onGslToggled(preference, newValue)
                    }
            }

            // Group children get the click listener after configureStopLossGroup, so a preference
            // it removed gets none.
            if (basePref is PreferenceGroup) {
                val stopLossPrefGroup = basePref

                if (stopLossPrefGroup.key == getString(R.string.tradedefaults_stop_loss_group_key)) {
                    configureStopLossGroup(stopLossPrefGroup)
                }

                val groupCount = stopLossPrefGroup.getPreferenceCount()
                for (jdx in 0 until groupCount) {
                    val pref = stopLossPrefGroup.getPreference(jdx)
                    setMoveCursorToEndListener(moveCursorToEndClickListener, pref)
                }
            } else {
                setMoveCursorToEndListener(moveCursorToEndClickListener, basePref)
            }
        }

        // The toolbar is added only in legacy mode, which is also when back navigation is handled
        // here.
        if (resources.getBoolean(R.bool.account_legacy_enabled)) addToolbar(view as ViewGroup)
        return view
    }

    /**
     * Pairs with the registration in onCreateView.
     */
    override fun onDestroyView() {
        preferenceStore.unregisterOnSharedPreferenceChangeListener(this)
        super.onDestroyView()
    }

    override fun onDestroy() {
        trackAllOptions() // report changed defaults before leaving the fragment
        super.onDestroy()
    }

    /**
     * Refreshes every summary on each resume, covering top-level preferences and one level of
     * group children.
     */
    override fun onResume() {
        super.onResume()
        // Removes the list dividers between preferences.
        setDivider(null)

        val preferenceCount = getPreferenceScreen().getPreferenceCount()
        for (i in 0 until preferenceCount) {
            val preference = getPreferenceScreen().getPreference(i)
            if (preference is PreferenceGroup) {
                val preferenceGroupCount = preference.getPreferenceCount()
                for (j in 0 until preferenceGroupCount) {
                    val singlePref = preference.getPreference(j)
                    refreshSummary(singlePref)
                }
            } else {
                refreshSummary(preference)
            }
        }
    }

    /**
     * A null key is ignored; a key with no matching preference gives null, which refreshSummary
     * ignores.
     */
    override fun onSharedPreferenceChanged(
        sharedPreferences: SharedPreferences,
        key: String?
    ) {
        if (key != null) {
            try {
                refreshSummary(findPreference<Preference>(key))
            } catch (e: Exception) {
                Logger.e(e, "onSharedPreferenceChanged exception")
            }
        }
    }

    /**
     * Snapshot filled once by initOptions, one rule per class, searched by exact class in
     * findOptionByType.
     */
    internal val options: MutableList<RiskRule> = ArrayList<RiskRule>()
    /**
     * Both the stop-loss and take-profit value keys map to the same UnitsRisk instance.
     */
    internal val optionsByKey: MutableMap<String, RiskRule> = HashMap<String, RiskRule>()

    private fun buildOptions() {
        val res = resources
        val prefs = preferenceStore

        val orderUnitsOption: RiskRule = RiskRule.UnitsRisk(res, prefs)
        optionsByKey.put(getString(R.string.stop_loss_value_key), orderUnitsOption)
        optionsByKey.put(getString(R.string.take_profit_value_key), orderUnitsOption)
    }

    /**
     * Matches the exact runtime class, not subclasses, and returns the first match or null.
     */
    private fun findOptionByType(targetClass: Class<out RiskRule?>, value: MutableList<RiskRule>): RiskRule? {
        for (op in value) {
            if (op.javaClass == targetClass) {
                return op
            }
        }
        return null
    }

    /**
     * Picks guaranteed-stop or plain titles by account type, attaches the trailing-stop check to
     * the type list, and may remove that list.
     */
    private fun configureStopLossGroup(preferenceGroup: androidx.preference.PreferenceGroup) {
        val isLimitedRisk = isLimitedRisk()
        preferenceGroup.setTitle(
            if (isLimitedRisk)
                string.gsl_default
            else string.default_stop_loss
        )

        var enableSlPref: Preference? = null
        val preferenceCount = preferenceGroup.getPreferenceCount()
        // The preference to remove is only recorded inside this loop; removing it here would shift
        // the indices being walked.
        for (j in 0 until preferenceCount) {
            val pref = preferenceGroup.getPreference(j)
            val key = pref.key

            if (key == getString(R.string.tradedefaults_enable_stop_loss_key)) {
                pref.setTitle(
                    if (isLimitedRisk)
                        string.gslo_enable_default
                    else string.enable_default_stop_loss
                )
            } else if (key == getString(R.string.tradedefaults_stop_loss_type_key)) {
                // hidden for limited-risk accounts or when no account allows a guaranteed stop loss
                if (isLimitedRisk || !isGuaranteedStopLossAllowed()) {
                    enableSlPref = pref
                }
                // Set even when the preference is about to be removed.
                pref.onPreferenceChangeListener =
                    OnPreferenceChangeListener { preference, newValue ->
                        onTrailingStopChanged(preference, newValue)
                    }
            } else if (key == getString(R.string.tradedefaults_stop_loss_key)) {
                pref.setTitle(
                    if (isLimitedRisk) string.gsl_stop_loss_type
                    else string.stop_loss_type)
            } else if (key == getString(R.string.tradedefaults_stop_loss_value_key)) {
                pref.setTitle(
                    if (isLimitedRisk) string.gsl_stop_loss_value
                    else string.stop_loss_value)
            }
        }

        if (enableSlPref != null) preferenceGroup.removePreference(enableSlPref)
    }

    /**
     * False when there is no active account.
     */
    private fun isLimitedRisk(): Boolean {
        val account = this.account
        return (account != null) && account.isLimitedRiskAccount
    }

    /**
     * Builds a full-width toolbar of fixed height whose navigation action runs the same back
     * handling as a back press.
     */
    private fun addToolbar(rootView: ViewGroup) {
        val toolbarHeight = requireContext().getResources()
            .getDimensionPixelSize(R.dimen.toolbarHeight)
        val layoutParams = RelativeLayout.LayoutParams(
            android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
            toolbarHeight
        )

        val toolBar = CustomToolbar(requireContext())
        toolBar.setBackground(ThemeColors.getDrawable(requireContext(), R.attr.backgroundPrimary))
        // Being clickable makes the toolbar take the touches on it instead of passing them to the
        // views underneath.
        toolBar.setClickable(true)
        toolBar.setFocusable(true)
        toolBar.setLayoutParams(layoutParams)
        toolBar.setTitle(string.settings)
        toolBar.listener = (
            object : CustomToolbar.NavigationListener {
                override fun onNavigate() {
                    this@TradeDefaultsFragment.onBackPressedFragment()
                }
            }
        )

        // Index 0 places the toolbar first among the root's children.
        rootView.addView(toolBar, 0)
    }

    /**
     * Builds the same five rules, in the same order, as trackAllOptions.
     */
    private fun initOptions() {
        val res = getResources()
        val prefs = preferenceStore

        options.add(RiskRule.UnitsRisk(res, prefs))
        options.add(RiskRule.PercentageRisk(res, prefs))
        options.add(RiskRule.GuaranteedStopRisk(res, prefs))
        options.add(RiskRule.TrailingStopRisk(res, prefs))
        options.add(RiskRule.DistanceRisk(res, prefs))
    }
}
