package com.welsavel.ignite.cl.aidl.client.callbacks

import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.Response
import com.welsavel.ignite.cl.aidl.client.models.TaskInfo
import com.welsavel.ignite.cl.aidl.client.models.error.Error

/**
 * Generic callback representing a response to the client from the Cl Controller.
 */
interface IResponseCallback<out R : Response, out E : Error, out P : Progress> {
    /**
     * Method to be invoked on success of the specific request taskId.
     *
     * @param result Response for the specific client request including the actual payload ( usually).
     * @see Response
     */
    fun onSuccess(result: @UnsafeVariance R)

    /**
     * Method to be invoked on failure of the specific request taskId.
     *
     * @param error response for the specific client request including the actual payload ( usually).
     * @see Error
     */
    fun onError(error: @UnsafeVariance E)

    fun onProgress(progress: @UnsafeVariance P) {}

    /**
     * Notification that a Task is about to start, consider canceling.
     */
    fun onStart(taskInfo: TaskInfo) {}

    /**
     * Task has successfully been scheduled
     */
    fun onScheduled(taskInfo: TaskInfo) {}
}
