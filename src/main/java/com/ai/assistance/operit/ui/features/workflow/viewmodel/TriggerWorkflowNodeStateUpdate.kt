/*
 * Stores a node's execution state in the view model's map, overwriting any earlier state for that
 * node id.
 */
package com.ai.assistance.operit.ui.features.workflow.viewmodel

import com.ai.assistance.operit.core.workflow.NodeExecutionState

internal class TriggerWorkflowNodeStateUpdate(
    private val viewModel: WorkflowViewModel
) : (String, NodeExecutionState) -> Unit {
    override fun invoke(nodeId: String, state: NodeExecutionState) {
        // Map plus pair yields a new map, so the held value is replaced, not mutated.
        viewModel._nodeExecutionStates.value =
            viewModel._nodeExecutionStates.value + (nodeId to state)
    }
}
