/*
 * Turns a workflow on or off. The stored file changes under the store lock, the schedule then
 * follows the new state, listeners are notified, and errors come back as a failed Result.
 */
package com.ai.assistance.operit.data.repository

import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.Workflow
import com.ai.assistance.operit.util.AppLogger

internal suspend fun setWorkflowEnabledInternal(
    repo: WorkflowRepository,
    id: String,
    enabled: Boolean
): Result<Workflow> {
    return try {
        // A blank id throws here, and the catch below turns it into a failed Result.
        require(id.isNotBlank()) { "Workflow id cannot be empty" }
        val updated =
            repo.withWorkflowStoreLock {
                repo.setWorkflowEnabledFile(id, enabled)
            }
        if (updated == null) {
            return Result.failure(Exception(repo.context.getString(R.string.workflow_not_found)))
        }
        AppLogger.d(
            "WorkflowRepository",
            "Workflow enabled state updated: ${updated.id} -> $enabled"
        )
        // Disabling a workflow, or enabling one without a schedule trigger, unschedules it
        // instead.
        if (updated.enabled && repo.hasScheduleTrigger(updated)) {
            repo.rescheduleWorkflow(updated.id)
        } else {
            repo.unscheduleWorkflow(updated.id)
        }
        WorkflowRepository.notifyWorkflowsChanged()
        Result.success(updated)
    } catch (e: Exception) {
        AppLogger.e("WorkflowRepository", "Failed to update workflow enabled state", e)
        Result.failure(e)
    }
}
