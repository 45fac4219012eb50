package start

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.InfiniteAnimationPolicy
import androidx.compose.ui.platform.WindowRecomposerPolicy
import androidx.compose.ui.platform.createLifecycleAwareWindowRecomposer
import kotlinx.coroutines.awaitCancellation

/**
 * The host's part in Compose screens, as Compose's own test rule does it: an endless frame loop (a
 * popup polling its place on screen, a menu's dropdown) waits instead of asking for frames without
 * end, so the host's main looper settles.
 */
object EndlessFrames : InfiniteAnimationPolicy {
    override suspend fun <R> onInfiniteOperation(block: suspend () -> R): R = awaitCancellation()

    @OptIn(InternalComposeUiApi::class, ExperimentalComposeUiApi::class)
    @JvmStatic
    fun install() = WindowRecomposerPolicy.setFactory { view -> view.createLifecycleAwareWindowRecomposer(this) }
}
