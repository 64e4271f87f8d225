/*
 * Wraps a list of application summaries in a data holder.
 */
package com.welsavel.ignite.cl.aidl.client.models

data class ApplicationListData(val applications: List<ApplicationSummary>)
