/*
 * Holds retry settings that only its nested Builder can change; the builder writes into one policy
 * instance in place, and build() returns that same object.
 */
package com.welsavel.ignite.cl.aidl.client.common

class RetryPolicy private constructor() {
    var installRetries: Int = 0
        private set
    var downloadRetries: Int = 0
        private set
    /**
     * Defaults give zero install and download retries, a zero-second interval, and both retry
     * flags enabled.
     */
    var downloadRepeatIntervalInSeconds: Int = 0
        private set
    var retry500s = true
        private set
    var retryConnectionFailures = true
        private set

    data class Builder(
        private val retryPolicy: RetryPolicy = RetryPolicy()
    ) {
        /**
         * No copy is made, so setters called after build(), or a second build(), affect the policy
         * already returned.
         */
        fun build(): RetryPolicy = retryPolicy

        fun installRetries(amount: Int): Builder {
            retryPolicy.installRetries = amount
            return this
        }

        fun downloadRetries(amount: Int): Builder {
            retryPolicy.downloadRetries = amount
            return this
        }

        fun downloadRepeatIntervalInSeconds(amount: Int): Builder {
            retryPolicy.downloadRepeatIntervalInSeconds = amount
            return this
        }

        fun retry500s(should: Boolean): Builder {
            retryPolicy.retry500s = should
            return this
        }

        fun retryConnectionFailures(should: Boolean): Builder {
            retryPolicy.retryConnectionFailures = should
            return this
        }
    }
}
