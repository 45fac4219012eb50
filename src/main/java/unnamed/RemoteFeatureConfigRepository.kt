/*
 * Answers feature-flag questions from Firebase Remote Config values, which are JSON strings
 * listing platforms, users, divisions and a phase, with local overrides taking precedence.
 * Overrides live in the overrides map and are mirrored into SharedPreferences under
 * "OverridenFeature": construction reloads them, setOverride writes the whole map back, and
 * clearOverrides wipes both. isFeatureEnabled derives the platform from environment, reads the
 * user and active account from userViewModel and hands them to checkFeature, which parses the
 * remote value through parseFeatureConfig. refresh starts a remote fetch and saves the signed-in
 * user's division, which checkFeature later uses when there is no account. The risk-warning
 * getters parse other Remote Config keys with the shared ObjectMapper and return null on failure.
 */
package unnamed

import android.content.SharedPreferences
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.solnofen.data.viewmodel.UserViewModel
import com.solnofen.firebase.FirebaseRemoteConfigProvider
import com.solnofen.fxtrade.config.PlatformFeatureConfig
import com.solnofen.fxtrade.config.PlatformType
import com.solnofen.fxtrade.lib.util.ObjectSerializer
import com.solnofen.fxtrade.notice.I18NConfigString
import com.solnofen.fxtrade.notice.OAUNoticeModel
import com.solnofen.fxtrade.sdk.Division
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class RemoteFeatureConfigRepository(
    val preferences: SharedPreferences,
    val remoteConfigProvider: FirebaseRemoteConfigProvider,
    val userViewModel: UserViewModel,
    val objectMapper: ObjectMapper
) : FeatureConfigRepository(), FeatureFlags {

    /**
     * Maps feature name to config and is consulted before Remote Config in both getFeatureConfig
     * and checkFeature; loadOverrides may replace the whole map.
     */
    var overrides: HashMap<String, PlatformFeatureConfig> = HashMap()
    /**
     * The first configured platform; getPlatformType maps it to PRACTICE or TRADE.
     */
    var environment: Platform = PlatformConfig.getInstance().platforms[0]

    init {
        // Runs at construction so persisted overrides apply to the very first flag check.
        loadOverrides()
    }

    override fun isFeatureEnabled(feature: String): Boolean =
        isFeatureEnabledFor(feature, getPlatformType())

    override fun refresh() {
        // The fetch is not awaited, so checks made right after refresh may still see the
        // previously activated values.
        activateRemoteConfig()
        // Called after a sign-in: the user's division is kept for the checks made without an account.
        userViewModel.getUser()?.let {
            preferences.edit().putString("PREF_LAST_DIVISION_ID", it.division.toString()).apply()
        }
    }

    override fun getRiskWarning(region: Int): I18NConfigString? {
        val jsonString = remoteConfigProvider.remoteConfig.getString("riskWarningMessage")
        try {
            // Walks each warningMessages entry and its regions; the first entry listing the region
            // returns its first message. Missing keys or non-JSON text throw into the outer catch,
            // which gives null.
            objectMapper.readTree(jsonString)["warningMessages"].forEach { warningMessage ->
                warningMessage["regions"].forEach {
                    if (it.intValue() == region) {
                        // toString yields the node's JSON text, which is read again as an
                        // I18NConfigString; a parse failure is logged and returns null without
                        // trying later entries.
                        val i18nString = warningMessage["message"][0].toString()
                        return try {
                            objectMapper.readerFor(I18NConfigString::class.java).readValue(i18nString)
                        } catch (e: Exception) {
                            Logger.e(e, "Error parsing " + i18nString + " returned by Firebase remoteConfig")
                            null
                        }
                    }
                }
            }
        } catch (e: Exception) {
            return null
        }
        return null
    }

    override fun getRiskWarningInfo(): OAUNoticeModel? {
        val jsonString = remoteConfigProvider.remoteConfig.getString("riskWarningInfoOAU")
        try {
            return objectMapper.readerFor(OAUNoticeModel::class.java).readValue(jsonString)
        } catch (e: Exception) {
            Logger.e(e, "Error parsing " + jsonString + " returned by Firebase remoteConfig")
        }
        return null
    }

    override fun getFeatureStates(): Map<String, Boolean> {
        // An empty prefix returns every Remote Config key; adding override names keeps overrides
        // for keys absent remotely, and the set union drops duplicates.
        val firebaseKeys = remoteConfigProvider.remoteConfig.getKeysByPrefix("")
        val overrideNames = firebaseKeys + overrides.keys
        return overrideNames.associateWith { isFeatureEnabled(it) }
    }

    override fun fetchAndActivate(completeHandler: (Boolean) -> Unit) {
        // The handler only learns whether the task succeeded, not whether new values were
        // activated.
        remoteConfigProvider.remoteConfig.fetchAndActivate().addOnCompleteListener {
            completeHandler(it.isSuccessful)
        }
    }

    override fun listAllKeys(): List<String> {
        return remoteConfigProvider.remoteConfig.getAll().keys.toList()
    }

    fun clearOverrides() {
        overrides.clear()
        preferences.edit()
            .remove("OverridenFeature")
            .apply()
    }

    override fun getFeatureConfig(feature: String): PlatformFeatureConfig? {
        val override = overrides[feature]
        if (override != null) {
            return override
        }
        val config = remoteConfigProvider.remoteConfig.getString(feature)
        // Only an empty string counts as absent here; unlike checkFeature, "{}" still goes to
        // parseFeatureConfig.
        return if (config.isEmpty()) {
            null
        } else {
            parseFeatureConfig(config)
        }
    }

    fun getPlatformType(): PlatformType {
        return when {
            // Any environment that is not practice counts as TRADE.
            environment.isPractice() -> {
                PlatformType.PRACTICE
            }
            else -> {
                PlatformType.TRADE
            }
        }
    }

    fun hasOverrides(): Boolean {
        return overrides.isNotEmpty()
    }

    fun isFeatureEnabledFor(
        feature: String,
        platform: PlatformType
    ): Boolean {
        val account = userViewModel.getActiveAccount()
        val user = userViewModel.getUser()
        // A signed-out user gets Division.NONE and a null account id, which sends checkFeature
        // down its no-account branches.
        val division = user?.division ?: Division.NONE
        val accountSdk = account?.let { AccountIds.idOf(it) }

        return checkFeature(feature, division, platform, accountSdk)
    }

    fun checkFeature(
        feature: String,
        division: Division,
        platform: PlatformType,
        account: String?
    ): Boolean {
        // An override wins; otherwise an empty or "{}" remote value means the feature is off.
        val config = when {
            overrides.containsKey(feature) -> {
                overrides.getValue(feature)
            }
            else -> {
                val configJsonString = remoteConfigProvider.remoteConfig.getString(feature)
                if (configJsonString.isEmpty() || configJsonString == "{}") {
                    return false
                }
                parseFeatureConfig(configJsonString)
            }
        }

        // A value that fails to parse yields no platforms, so it is rejected here.
        if (!config.enabledPlatforms.contains(platform)) {
            return false
        }

        // With neither a user list nor a division list, every user on an enabled platform gets the
        // feature.
        if (config.enabledUsers.isNullOrEmpty() && config.enabledDivisions.isNullOrEmpty()) {
            return true
        }

        // Without an account, fall back to the last known division
        if (account == null && config.enabledDivisions.isNotEmpty() && config.enabledUsers.isNullOrEmpty()) {
            // Compares the division string saved by refresh with the list; if nothing was ever
            // saved the answer is false.
            return preferences.getString("PREF_LAST_DIVISION_ID", null)?.let {
                config.enabledDivisions.contains(it)
            } ?: false
        }

        // Any user list without an account denies the feature.
        if (account == null) return false

        // With an account both lists must pass: the division must be listed when divisions exist,
        // and the account id must be listed when users exist.
        if (config.enabledDivisions.isNotEmpty() && !config.enabledDivisions.contains(division.toString())) {
            return false
        }

        return (config.enabledUsers.isNullOrEmpty() || config.enabledUsers.contains(account))
    }

    override fun setOverride(feature: String, config: PlatformFeatureConfig) {
        // The whole map is serialized, so the stored copy always matches memory after each call.
        overrides[feature] = config
        val serialized = ObjectSerializer.serialize(overrides)
        preferences.edit()
            .putString("OverridenFeature", serialized)
            .apply()
    }

    fun parseFeatureConfig(jsonString: String): PlatformFeatureConfig {
        try {
            val node = objectMapper.readTree(jsonString)

            // Platform names match case-insensitively; any other name throws, and the catch turns
            // that into an empty config, disabling the feature on every platform.
            val platforms = node.get("platforms")?.map {
                when (it.asText().lowercase()) {
                    "trade" -> PlatformType.TRADE
                    "practice" -> PlatformType.PRACTICE
                    else -> throw IllegalArgumentException()
                }
            } ?: emptyList()

            val users = node.get("users")?.let {
                // A missing key becomes an empty list.
                objectMapper.convertValue(it, ArrayList::class.java) as? ArrayList<String>
            } ?: emptyList()

            val divisions = node.get("divisions")?.let {
                objectMapper.convertValue(it, ArrayList::class.java) as? ArrayList<String>
            } ?: emptyList()

            // A missing or JSON null phase is 0, and non-numeric text also falls back to asInt's
            // default of 0.
            val phase = node.get("phase")?.let { if (it.isNull) null else it }?.asInt(0) ?: 0

            return PlatformFeatureConfig(
                enabledPlatforms = platforms,
                enabledUsers = users,
                enabledDivisions = divisions,
                phase = phase
            )

        } catch (e: Exception) {
            Logger.e(e, "Error parsing platforms returned by Firebase remoteConfig from JSON:$jsonString")
            return PlatformFeatureConfig(emptyList(), emptyList(), emptyList(), 0)
        }
    }

    override fun activateRemoteConfig() {
        remoteConfigProvider.remoteConfig.fetchAndActivate()
    }

    fun loadOverrides() {
        val current = preferences.getString("OverridenFeature", null)
        // No stored value, or an unreadable one, leaves the map empty instead of failing
        // construction.
        if (current.isNullOrEmpty()) {
            overrides.clear()
        } else {
            try {
                @Suppress("UNCHECKED_CAST")
                overrides = ObjectSerializer.deserialize(current) as HashMap<String, PlatformFeatureConfig>
            } catch (e: Exception) {
                Logger.e(e, "Error deserializing overrides from SharedPreferences.")
                overrides.clear()
            }
        }
    }

    /**
     * Suspends until the fetch task completes and returns whether it succeeded; cancelling the
     * coroutine does not cancel the fetch itself.
     */
    suspend fun fetchAndActivateSuspend(): Boolean = suspendCancellableCoroutine { cont ->
        remoteConfigProvider.remoteConfig.fetchAndActivate()
            .addOnCompleteListener(FetchCompletionListener(cont))
    }

    class FetchCompletionListener(private val continuation: CancellableContinuation<Boolean>) : OnCompleteListener<Boolean> {
        override fun onComplete(task: Task<Boolean>) {
            // After cancellation the continuation is no longer active, so a late result is dropped
            // rather than resumed.
            if (continuation.isActive) {
                continuation.resume(task.isSuccessful)
            }
        }
    }
}
