/*
 * Wraps a Source so that coroutine cancellation interrupts the thread that built it, but never
 * while a read is running. An AtomicInteger state machine with compare-and-set loops coordinates
 * that thread with whichever thread calls onCancel. Between reads the state is interruptible, so a
 * cancel interrupts at once. During a read a cancel is only recorded as pending and is delivered
 * when the read leaves. dispose ends the cycle and clears an interrupt flag that was delivered.
 */
package unnamed

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CancellableContinuation

class CancellableSource(continuation: CancellableContinuation<*>, delegate: Source) :
    DelegatingSource(delegate), (Throwable?) -> Unit {

    private val thread: Thread
    private val state = AtomicInteger(STATE_UNINTERRUPTIBLE)

    init {
        // The constructing thread is the one interrupted later, so the source has to be built on
        // the thread that will read it.
        thread = Thread.currentThread()
        // Registered while the state is still uninterruptible. If the continuation is already
        // cancelled, onCancel runs here and only marks the cancel as pending instead of
        // interrupting the constructor.
        continuation.invokeOnCancellation(this)
        loop@ while (true) {
            val state = this.state.get()
            when (state) {
                STATE_UNINTERRUPTIBLE -> {
                    if (this.state.compareAndSet(state, STATE_INTERRUPTIBLE)) {
                        break@loop
                    }
                }
                STATE_CANCEL_PENDING, STATE_INTERRUPTING, STATE_INTERRUPTED -> {
                    break@loop
                }
                else -> {
                    illegalState(state)
                }
            }
        }
    }

    fun dispose() {
        loop@ while (true) {
            val state = this.state.get()
            when (state) {
                STATE_INTERRUPTIBLE, STATE_CANCEL_PENDING -> {
                    if (this.state.compareAndSet(state, STATE_DISPOSED)) {
                        break@loop
                    }
                }
                STATE_INTERRUPTED -> {
                    // Clears the calling thread's interrupt flag so the delivered interrupt does
                    // not outlive this source.
                    Thread.interrupted()
                    break@loop
                }
                STATE_INTERRUPTING -> {
                    // another thread is delivering the interrupt; spin until it is done
                }
                else -> {
                    // Calling dispose during a read, while uninterruptible, or again after it
                    // disposed throws here.
                    illegalState(state)
                }
            }
        }
    }

    override fun invoke(p1: Throwable?) = onCancel(p1)

    fun illegalState(i: Int): Nothing {
        throw IllegalStateException("Illegal state: $i")
    }

    override fun read(sink: Buffer2, byteCount: Long): Long {
        try {
            // A cancel that arrives during the delegate read is deferred, and the finally block
            // delivers it once the read returns or throws.
            setInterruptible(false)
            return super.read(sink, byteCount)
        } finally {
            setInterruptible(true)
        }
    }

    fun onCancel(cause: Throwable?) {
        loop@ while (true) {
            val state = this.state.get()
            when (state) {
                STATE_INTERRUPTIBLE -> {
                    // INTERRUPTING covers the gap between this CAS and the interrupt, so dispose
                    // and setInterruptible spin instead of clearing the flag before it is set.
                    if (this.state.compareAndSet(state, STATE_INTERRUPTING)) {
                        thread.interrupt()
                        this.state.set(STATE_INTERRUPTED)
                        break@loop
                    }
                }
                STATE_UNINTERRUPTIBLE -> {
                    if (this.state.compareAndSet(state, STATE_CANCEL_PENDING)) {
                        break@loop
                    }
                }
                // After dispose, or once a cancel is recorded, further cancels do nothing.
                STATE_DISPOSED,
                STATE_CANCEL_PENDING,
                STATE_INTERRUPTING,
                STATE_INTERRUPTED -> {
                    break@loop
                }
                else -> {
                    illegalState(state)
                }
            }
        }
    }

    fun setInterruptible(interruptible: Boolean) {
        loop@ while (true) {
            val state = this.state.get()
            when (state) {
                STATE_INTERRUPTIBLE, STATE_UNINTERRUPTIBLE -> {
                    val newState = if (interruptible) STATE_INTERRUPTIBLE else STATE_UNINTERRUPTIBLE
                    if (this.state.compareAndSet(state, newState)) {
                        break@loop
                    }
                }
                // A pending cancel is delivered here whichever way the flag is being set.
                STATE_CANCEL_PENDING -> {
                    if (this.state.compareAndSet(state, STATE_INTERRUPTING)) {
                        thread.interrupt()
                        this.state.set(STATE_INTERRUPTED)
                        break@loop
                    }
                }
                STATE_INTERRUPTING -> {
                    // another thread is delivering the interrupt; spin until it is done
                }
                STATE_INTERRUPTED -> {
                    Thread.interrupted()
                    break@loop
                }
                else -> {
                    // A read after dispose reaches this branch and throws.
                    illegalState(state)
                }
            }
        }
    }

    companion object {
        private const val STATE_INTERRUPTIBLE = 0
        private const val STATE_UNINTERRUPTIBLE = 1
        private const val STATE_DISPOSED = 2
        private const val STATE_CANCEL_PENDING = 3
        private const val STATE_INTERRUPTING = 4
        private const val STATE_INTERRUPTED = 5
    }
}
