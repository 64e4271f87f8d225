/*
 * Wraps a list of inventory package entries in a data holder.
 */
package com.welsavel.ignite.cl.aidl.client.models

data class ApplicationPackageListData(val packages: List<InventoryPackageData>)
