/*
 * Lets Java callers run a Consumer on a shared IO-dispatcher coroutine scope, passing null because
 * the Consumer's type argument is Void.
 */
package com.solnofen.fxtrade.util

import androidx.core.util.Consumer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object KotlinCoroutines {
    private val scope = CoroutineScope(Dispatchers.IO)

    @JvmStatic
    fun runOnIO(consumer: Consumer<Void>) {
        scope.launch {
            consumer.accept(null)
        }
    }
}
