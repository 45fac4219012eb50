package unnamed

import android.content.SharedPreferences

/**
 * Keeps the review prompt state in the application preferences: the prompt is asked for once,
 * after [ORDERS_BEFORE_PROMPT] executed orders.
 */
class ReviewPreferences(private val preferences: SharedPreferences) : AppReviewState {

    override fun recordOrdersExecuted() {
        val executed = preferences.getInt(KEY_ORDERS_EXECUTED, 0)
        preferences.edit().putInt(KEY_ORDERS_EXECUTED, executed + 1).apply()
    }

    override fun shouldShowReviewPrompt(): Boolean =
        !preferences.getBoolean(KEY_REVIEW_PROMPTED, false) &&
            preferences.getInt(KEY_ORDERS_EXECUTED, 0) >= ORDERS_BEFORE_PROMPT

    override fun markReviewPrompted() {
        preferences.edit().putBoolean(KEY_REVIEW_PROMPTED, true).apply()
    }

    companion object {
        const val ORDERS_BEFORE_PROMPT = 3
        private const val KEY_ORDERS_EXECUTED = "appReviewOrdersExecuted"
        private const val KEY_REVIEW_PROMPTED = "appReviewPrompted"
    }
}
