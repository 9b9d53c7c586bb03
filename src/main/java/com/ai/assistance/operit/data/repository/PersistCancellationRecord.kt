/*
 * Saves a record for a cancelled run through persistPreExecutionFailure, at warning level rather
 * than error, and returns the record it produced.
 */
package com.ai.assistance.operit.data.repository

import com.ai.assistance.operit.data.model.Workflow
import com.ai.assistance.operit.data.model.WorkflowExecutionFailureStage
import com.ai.assistance.operit.data.model.WorkflowExecutionRecord
import com.ai.assistance.operit.data.model.WorkflowLogLevel

import java.util.concurrent.CancellationException

suspend inline fun WorkflowRepository.persistCancellationRecord(
    workflow: Workflow,
    triggerNodeId: String,
    cancellationException: CancellationException,
): WorkflowExecutionRecord {
    // The exception's toString is stored as the message, so it holds the class name followed by
    // any message text.
    return persistPreExecutionFailure(
        workflow = workflow,
        triggerNodeId = triggerNodeId,
        failureStage = WorkflowExecutionFailureStage.CANCELLATION,
        errorMessage = cancellationException.toString(),
        logLevel = WorkflowLogLevel.WARN,
    )
}
