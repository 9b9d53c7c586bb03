/*
 * Records the end of a triggered run. The run's execution record is saved first, then the
 * workflow's statistics are updated with the caller's status and the run's duration.
 */
package com.ai.assistance.operit.data.repository

import com.ai.assistance.operit.core.workflow.WorkflowExecutionResult
import com.ai.assistance.operit.data.model.ExecutionStatus

suspend inline fun WorkflowRepository.finishTriggerExecution(
    result: WorkflowExecutionResult,
    workflowId: String,
    executionStatus: ExecutionStatus,
) {
    saveExecutionRecord(result.executionRecord)
    updateExecutionStatistics(
        workflowId = workflowId,
        executionStatus = executionStatus,
        executionDurationMs = result.executionTime,
    )
}
