package com.ai.assistance.operit.data.repository

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.ai.assistance.operit.data.model.TriggerNode
import com.ai.assistance.operit.data.model.Workflow
import com.ai.assistance.operit.data.model.WorkflowNode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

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

/**
 * Runs each enabled workflow with an intent trigger whose config "action" is the broadcast's action;
 * the intent's extras, as text, are the run's trigger extras. Other apps reach it with an explicit
 * broadcast to this receiver.
 */
class WorkflowIntentReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action ?: return
        val extras = intent.extras?.let { bundle -> bundle.keySet().associateWith { @Suppress("DEPRECATION") bundle.get(it)?.toString().orEmpty() } }.orEmpty()
        val pending = goAsync()
        val repository = WorkflowRepository(context.applicationContext)
        CoroutineScope(Dispatchers.IO).launch {
            try {
                for (workflow in repository.getAllWorkflows().getOrDefault(emptyList()).filter { it.enabled }) {
                    workflow.nodes.filterIsInstance<TriggerNode>()
                        .filter { it.triggerType == "intent" && it.config["action"] == action }
                        .forEach { repository.triggerIntentEventWorkflow(workflow, it, extras) }
                }
            } finally {
                pending.finish()
            }
        }
    }
}
