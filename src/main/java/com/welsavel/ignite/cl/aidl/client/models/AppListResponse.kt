/*
 * Response carrying a non-null list of application summaries, plus optional metadata.
 */
package com.welsavel.ignite.cl.aidl.client.models

class AppListResponse(
    val appList: List<ApplicationSummary>,
    taskId: String = "",
    partnerMetaData: String? = null
) :
    Response(taskId, partnerMetaData)
