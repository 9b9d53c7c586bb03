/*
 * Summarizes one workflow for the workflow tools and renders it as a single line with its state
 * and counts.
 */
package com.ai.assistance.operit.core.tools

import kotlinx.serialization.Serializable

/** A workflow as the workflow tools report it. */
@Serializable
data class WorkflowResultData(
        val id: String,
        val name: String,
        val description: String = "",
        val enabled: Boolean = true,
        val nodeCount: Int = 0,
        val connectionCount: Int = 0,
        val totalExecutions: Int = 0
) : ToolResultData() {
    /**
     * A disabled workflow with 3 nodes and default counts prints "disabled, 3 nodes, 0
     * connections, 0 executions".
     */
    override fun toString(): String =
            "Workflow $name ($id): ${if (enabled) "enabled" else "disabled"}, $nodeCount nodes, $connectionCount connections, $totalExecutions executions"
}
