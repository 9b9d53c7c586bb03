package com.ai.assistance.operit.data.repository

import com.ai.assistance.operit.data.model.TriggerNode
import com.ai.assistance.operit.data.model.Workflow
import com.ai.assistance.operit.data.model.WorkflowNode

suspend fun WorkflowRepository.triggerIntentEventWorkflow(
    workflow: Workflow,
    node: WorkflowNode,
    extras: Map<String, String>,
) {
    // The cast throws if node is not a TriggerNode, so callers must pass a trigger node.
    triggerWorkflow(
        workflowId = workflow.id,
        triggerNodeId = (node as TriggerNode).id,
        currentTriggerExtras = extras,
    )
}
