/*
 * Wraps a string flow so each Either it yields, error or value, reaches a downstream collector
 * through runOnScheduler.
 */
package com.renlarix.videoplayer.endcard

import com.renlarix.sdk.concurrency.Schedulers
import com.renlarix.sdk.concurrency.runOnScheduler
import com.renlarix.sdk.exception.Either
import com.renlarix.sdk.rx.Flow
import com.renlarix.sdk.rx.FlowCollector

// Re-emits every upstream value to the downstream collector on the given scheduler.
class RunOnSchedulerCollector(private val upstream: Flow<String>, private val scheduler: Schedulers) : Function1<FlowCollector<in String>, Unit> {
    /**
     * Each call runs upstream.collect again for the given downstream.
     */
    override operator fun invoke(downstream: FlowCollector<in String>) {
        upstream.collect(object : FlowCollector<String> {
            override fun emit(value: Either<Throwable, String>) {
                // The whole Either is forwarded unchanged, so errors take the same scheduled path
                // as values.
                runOnScheduler(scheduler) { downstream.emit(value) }
            }
        })
    }
}
