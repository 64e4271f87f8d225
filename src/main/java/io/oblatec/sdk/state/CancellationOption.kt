package io.oblatec.sdk.state

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 * Represents options for canceling an operation.
 *
 */
internal enum class CancellationOption {

    /**
     * Indicates that the operation should be canceled.
     */
    Cancel {
        // Only this constant overrides the empty default, so DoNotCancel ignores both arguments.
        override fun execute(scope: CoroutineScope?, message: String?) {
            // A null scope does nothing, and a null message becomes "Cancel" in the
            // CancellationException.
            scope?.cancel(message ?: name)
        }
    },

    /**
     * Indicates that cancellation should not be performed.
     */
    DoNotCancel;

    /**
     * Executes the cancellation option on the provided [scope].
     * The [message] is used as the cancellation message, falling back to the option's name.
     */
    open fun execute(scope: CoroutineScope? = null, message: String? = null) {}
}
