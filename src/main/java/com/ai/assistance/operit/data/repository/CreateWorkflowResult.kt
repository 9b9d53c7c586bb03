/*
 * Saves a new workflow to its file and, if the workflow is enabled and has a schedule trigger,
 * schedules it. It then notifies listeners. Any failure, including a blank id, is returned as
 * Result.failure.
 */
package com.ai.assistance.operit.data.repository

import com.ai.assistance.operit.data.model.Workflow
import com.ai.assistance.operit.util.AppLogger

internal suspend fun WorkflowRepository.createWorkflowResult(workflow: Workflow): Result<Workflow> {
    return try {
        require(workflow.id.isNotBlank()) { "Workflow id cannot be empty" }

        // Only the file write holds the store lock. Scheduling and notification run after the lock
        // is released.
        withWorkflowStoreLock {
            writeWorkflowFile(workflow)
        }

        AppLogger.d("WorkflowRepository", "Workflow created: ${workflow.id}")

        if (workflow.enabled && hasScheduleTrigger(workflow)) {
            scheduleWorkflow(workflow.id)
        }

        WorkflowRepository.notifyWorkflowsChanged()
        Result.success(workflow)
    } catch (e: Exception) {
        AppLogger.e("WorkflowRepository", "Failed to create workflow", e)
        Result.failure(e)
    }
}
