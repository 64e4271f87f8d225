/*
 * Refers to an application by id, uri or package name, all optional.
 */
package com.welsavel.ignite.cl.aidl.client.models

data class Application(
    val applicationId: Int? = null,
    val uri: String? = null,
    val packageName: String? = null
)
