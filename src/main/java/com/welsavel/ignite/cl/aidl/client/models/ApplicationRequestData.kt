/*
 * Pairs an Application with an optional task id, null by default.
 */
package com.welsavel.ignite.cl.aidl.client.models

data class ApplicationRequestData(
    val data: Application,
    val taskId: String? = null
)
