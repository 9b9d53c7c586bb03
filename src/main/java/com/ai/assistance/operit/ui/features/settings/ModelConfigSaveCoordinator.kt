package com.ai.assistance.operit.ui.features.settings

import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll

/**
 * Orders model-config writes against actions that read the stored config (connection test,
 * delete): settings sections register each save job they start with [track]; [flushAll] waits for
 * all of them.
 */
class ModelConfigSaveCoordinator(private val onSaved: (() -> Unit)? = null) {

    suspend fun flushAll(showSuccessToast: Boolean = true) {
        val jobs = synchronized(inFlight) { inFlight.values.flatten() }
        jobs.joinAll()
        synchronized(inFlight) {
            inFlight.values.forEach { list -> list.removeAll { it.isCompleted } }
            inFlight.values.removeAll { it.isEmpty() }
        }
        if (showSuccessToast) onSaved?.invoke()
    }

    /** Drops (and cancels) the pending saves of a config that is being deleted. */
    fun discardConfig(configId: String) {
        synchronized(inFlight) { inFlight.remove(configId) }?.forEach { it.cancel() }
    }

    companion object {
        private val inFlight = mutableMapOf<String, MutableList<Job>>()

        fun track(configId: String, job: Job) {
            synchronized(inFlight) { inFlight.getOrPut(configId) { mutableListOf() }.add(job) }
        }
    }
}
