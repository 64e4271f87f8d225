/*
 * Response carrying app details and summary, either possibly null; taskId defaults empty.
 */
package com.welsavel.ignite.cl.aidl.client.models

class AppDetailsResponse(
    val appDetails: ApplicationDetails?,
    val appSummary: ApplicationSummary?,
    taskId: String = "",
    partnerMetaData: String? = null
) : Response(taskId, partnerMetaData)
