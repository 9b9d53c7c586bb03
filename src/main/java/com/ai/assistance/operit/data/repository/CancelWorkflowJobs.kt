/*
 * Cancels every running job of one workflow execution and reports through a Result whether
 * anything was cancelled, so exceptions are returned as failures and not thrown.
 */
package com.ai.assistance.operit.data.repository

import com.ai.assistance.operit.R
import com.ai.assistance.operit.util.AppLogger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job

internal suspend fun WorkflowRepository.cancelWorkflowJobs(
    id: String,
    targetJob: Job
): Result<Boolean> {
    return try {
        val jobs = WorkflowRepository.getRunningWorkflowJobs(id, targetJob)
        // When no jobs match this id and job, the result is success(false), which lets callers
        // tell a no-op apart from a real cancellation.
        if (jobs.isEmpty()) return Result.success(false)

        AppLogger.d("WorkflowRepository", "Cancelling workflow execution: $id, jobs=${jobs.size}")
        jobs.forEach { activeJob ->
            activeJob.cancel(CancellationException(context.getString(R.string.workflow_execution_cancelled)))
        }
        Result.success(true)
    } catch (e: Exception) {
        AppLogger.e("WorkflowRepository", "Failed to cancel workflow: $id", e)
        Result.failure(e)
    }
}
