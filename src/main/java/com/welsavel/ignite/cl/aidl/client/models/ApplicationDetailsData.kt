/*
 * Wraps a single non-null ApplicationDetails value in a data holder.
 */
package com.welsavel.ignite.cl.aidl.client.models

data class ApplicationDetailsData(
    val applicationDetails: ApplicationDetails
)
