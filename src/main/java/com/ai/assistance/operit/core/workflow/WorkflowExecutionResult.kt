package com.ai.assistance.operit.core.workflow

import com.ai.assistance.operit.data.model.WorkflowExecutionRecord

/** Outcome of one workflow run: the stored record, each node's final state and the run time. */
data class WorkflowExecutionResult(
    val workflowId: String,
    val success: Boolean,
    val nodeResults: Map<String, NodeExecutionState>,
    val executionRecord: WorkflowExecutionRecord,
    val executionTime: Long,
    val message: String = ""
)
