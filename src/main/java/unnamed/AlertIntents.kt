package unnamed

import android.content.Context
import android.content.Intent
import com.solnofen.fxtrade.core.model.R
import com.solnofen.fxtrade.login.LauncherTarget

/**
 * Titles, channels and launch intents of pushed alerts. An execution alert's type is the short
 * code the trading server sends (tp, sl, ts, mc, lo, so, slo, pa, ma). A notification opens the
 * app through its launcher activity, which switches to the alert's account (its account id extra),
 * signs in and routes on.
 */
object AlertIntents {
    private val titles = mapOf(
        "tp" to R.string.take_profit,
        "sl" to R.string.stop_loss,
        "ts" to R.string.trailing_stop,
        "mc" to R.string.margin_close_call,
        "lo" to R.string.limit_entry_order,
        "so" to R.string.stop_order,
        "slo" to R.string.standard_limit_order,
        "pa" to R.string.price_alert,
        "ma" to R.string.margin_alert
    )

    @JvmStatic
    fun getTitleRes(type: String?): Int = titles[type] ?: R.string.unknown_notification

    /** Every execution alert posts to the order execution channel. */
    @JvmStatic
    fun getCategory(type: String): String = "orderExecution"

    @JvmStatic
    fun toKey(title: String): String = title.trim().lowercase().replace(Regex("\\s+"), "_")

    /**
     * The extras are those the launcher and the platform screen read: the account to switch to and
     * the alert's type for the screen's tracking; the notification's id is added where it is shown.
     */
    @JvmStatic
    fun createIntent(context: Context, title: String, type: String, accountId: String?, key: String): Intent =
        (context.packageManager.getLaunchIntentForPackage(context.packageName) ?: Intent())
            .putExtra("tracking_notification_type", type)
            .putExtra(LauncherTarget.ACCOUNT_ID, accountId)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)

    @JvmStatic
    fun createSignalIntent(context: Context, provider: String, type: String, accountId: String?, key: String): Intent =
        createIntent(context, provider, type, accountId, key).putExtra("tracking_notification_type", "signal")
}
