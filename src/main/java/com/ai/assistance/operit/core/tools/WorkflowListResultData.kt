/*
 * Holds a list of workflow results with a count and renders them as plain text for tool output,
 * either as a fixed message when the list is empty or as a header followed by one block per
 * workflow.
 */
package com.ai.assistance.operit.core.tools

import kotlinx.serialization.Serializable

/**
 * 工作流列表结果数据类
 */
@Serializable
data class WorkflowListResultData(
    val workflows: List<WorkflowResultData>,
    val totalCount: Int
) : ToolResultData() {
    companion object {
        /**
         * 提供一个空的工作流列表实例
         */
        fun empty(): WorkflowListResultData {
            return WorkflowListResultData(emptyList(), 0)
        }
    }

    override fun toString(): String {
        // Checks the list rather than totalCount, so a nonzero count with no entries still yields
        // "No workflows".
        if (workflows.isEmpty()) {
            return "No workflows"
        }

        // The whole text is trimmed, so the output ends at the last "---" with no trailing
        // newline.
        return buildString {
            // The header shows totalCount as given, which need not equal workflows.size.
            appendLine("Workflow List (${totalCount} total):")
            appendLine()
            workflows.forEach { workflow ->
                appendLine("ID: ${workflow.id}")
                appendLine("Name: ${workflow.name}")
                appendLine("Description: ${workflow.description}")
                appendLine("Status: ${if (workflow.enabled) "Enabled" else "Disabled"}")
                appendLine("Node Count: ${workflow.nodeCount}")
                appendLine("Connection Count: ${workflow.connectionCount}")
                appendLine("Total Executions: ${workflow.totalExecutions}")
                appendLine("---")
            }
        }.trim()
    }
}
