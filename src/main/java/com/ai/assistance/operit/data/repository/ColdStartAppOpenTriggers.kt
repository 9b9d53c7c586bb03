/*
 * Starts a run for every app-open trigger node of each enabled workflow, and all of these runs get
 * the same extras. Each run is launched in the receiving scope and is not awaited.
 */
package com.ai.assistance.operit.data.repository

import com.ai.assistance.operit.data.model.TriggerNode
import com.ai.assistance.operit.data.model.Workflow
import com.ai.assistance.operit.util.AppLogger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.triggerColdStartAppOpenWorkflows(
    workflows: List<Workflow>,
    repository: WorkflowRepository,
    triggerExtras: Map<String, String>,
) {
    workflows
        .asSequence()
        .filter { it.enabled }
        .forEach { workflow ->
            // Every app-open trigger node of the workflow is launched separately
            workflow.nodes
                .filterIsInstance<TriggerNode>()
                .filter { it.triggerType == "app_open" }
                .forEach { triggerNode ->
                    AppLogger.d(
                        "WorkflowRepository",
                        "Cold-start app-open trigger matched for workflow '${workflow.name}' on node '${triggerNode.name}'. Triggering.",
                    )
                    // Each launch is a child of the receiver scope, so this function returns
                    // before any run finishes. For example, a workflow with two app_open nodes and
                    // one other trigger node yields two launches.
                    launch {
                        repository.triggerWorkflow(
                            workflowId = workflow.id,
                            triggerNodeId = triggerNode.id,
                            currentTriggerExtras = triggerExtras,
                        )
                    }
                }
        }
}
