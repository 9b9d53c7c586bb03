/*
 * Saves a record for a workflow that failed at startup through persistPreExecutionFailure, at
 * error level, and returns that record.
 */
package com.ai.assistance.operit.data.repository

import com.ai.assistance.operit.data.model.Workflow
import com.ai.assistance.operit.data.model.WorkflowExecutionFailureStage
import com.ai.assistance.operit.data.model.WorkflowExecutionRecord
import com.ai.assistance.operit.data.model.WorkflowLogLevel

suspend inline fun WorkflowRepository.persistStartupFailureRecord(
    workflow: Workflow,
    triggerNodeId: String,
    exception: Exception,
): WorkflowExecutionRecord {
    // The message is the exception's toString, so an IllegalStateException with message "x" is
    // stored as "java.lang.IllegalStateException: x".
    return persistPreExecutionFailure(
        workflow = workflow,
        triggerNodeId = triggerNodeId,
        failureStage = WorkflowExecutionFailureStage.WORKFLOW_STARTUP,
        errorMessage = exception.toString(),
        logLevel = WorkflowLogLevel.ERROR,
    )
}
