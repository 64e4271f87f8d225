/*
 * Carries a retry policy, by default one built with all default values.
 */
package com.welsavel.ignite.cl.aidl.client.common

data class RequestConfig(
    val retryPolicy: RetryPolicy = RetryPolicy.Builder().build()
) {
    companion object {
        const val METADATA_REQUEST_CONFIG_KEY = "requestConfig"
    }
}
