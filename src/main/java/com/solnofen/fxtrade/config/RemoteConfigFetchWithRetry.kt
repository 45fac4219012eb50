/*
 * Drives a fetch that reports its outcome through a Boolean callback, retrying on failure up to a
 * fixed number of attempts. Attempts chain recursively through tryFetch, and each carries its
 * index. Either onSuccess or onFailureAfterRetries runs once, and onReady follows in both cases.
 */
package com.solnofen.fxtrade.config

/**
 * Fetch-with-retry logic for remote config refresh.
 * [start] runs attempt 0; on failure with remaining retries, schedules next attempt via
 * [scheduleAfterDelay] when delay > 0, else runs next attempt inline.
 */
internal class RemoteConfigFetchWithRetry(private val maxRetries: Int) {
    fun start(
        fetch: ((Boolean) -> Unit) -> Unit,
        onSuccess: () -> Unit,
        onFailureAfterRetries: () -> Unit,
        onReady: Runnable,
        scheduleAfterDelay: ((delayMs: Long, action: () -> Unit) -> Unit)?,
        delayBetweenRetriesMs: Long
    ) {
        tryFetch(fetch, onSuccess, onFailureAfterRetries, onReady, 0, scheduleAfterDelay, delayBetweenRetriesMs)
    }

    private fun tryFetch(
        fetch: ((Boolean) -> Unit) -> Unit,
        onSuccess: () -> Unit,
        onFailureAfterRetries: () -> Unit,
        onReady: Runnable,
        attempt: Int,
        scheduleAfterDelay: ((delayMs: Long, action: () -> Unit) -> Unit)?,
        delayBetweenRetriesMs: Long
    ) {
        fetch { success ->
            if (success) {
                onSuccess()
                onReady.run()
            } else if (attempt < maxRetries - 1) {
                // With maxRetries 3, attempts 0, 1 and 2 run, and a failure of attempt 2 ends the
                // chain. A maxRetries of 1 or less allows a single attempt.
                val nextAttempt = { tryFetch(fetch, onSuccess, onFailureAfterRetries, onReady, attempt + 1, scheduleAfterDelay, delayBetweenRetriesMs) }
                if (scheduleAfterDelay != null && delayBetweenRetriesMs > 0) {
                    scheduleAfterDelay(delayBetweenRetriesMs, nextAttempt)
                } else {
                    // Without a scheduler or a positive delay, the retry starts right away from
                    // inside the failed fetch's callback.
                    nextAttempt()
                }
            } else {
                onFailureAfterRetries()
                onReady.run()
            }
        }
    }
}
