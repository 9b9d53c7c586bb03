/*
 * Carries the outcome of one automation function call as a kotlinx-serializable ToolResultData,
 * with the caller's parameters, a success flag, messages, a step count and an optional final UI
 * location. Its toString turns these fields into a labelled multi-line text report and leaves out
 * sections whose values are absent.
 */
package com.ai.assistance.operit.core.tools

import kotlinx.serialization.Serializable

@Serializable
data class AutomationExecutionResult(
    val functionName: String,
    /** Parameters provided by the caller */
    val providedParameters: Map<String, String>,
    val agentId: String? = null,
    val displayId: Int? = null,
    /** Is execution successful */
    val executionSuccess: Boolean,
    /** Execution result message */
    val executionMessage: String,
    /** Error message if execution failed */
    val executionError: String?,
    /** Optional UI state after execution */
    val finalState: UIStateInfo?,
    /** Execution steps count */
    val executionSteps: Int
) : ToolResultData() {

    @Serializable
    data class UIStateInfo(
        val nodeId: String,
        val packageName: String,
        val activityName: String
    )
    
    override fun toString(): String {
        val builder = StringBuilder("Automation Execution Result:\n")
        
        builder.append("Function Name: $functionName\n")
        /**
         * The AgentId line appears only when agentId is set; displayId is never printed.
         */
        if (agentId != null) {
            builder.append("AgentId: $agentId\n")
        }
        builder.append("Execution Status: ${if (executionSuccess) "Success" else "Failure"}\n")
        builder.append("Execution Steps: ${executionSteps}\n")
        builder.append("Result Message: $executionMessage\n")
        
        /**
         * Null and blank errors are both skipped, so an executionError of "  " adds no line.
         */
        if (executionError != null && executionError.isNotBlank()) {
            builder.append("Error Message: $executionError\n")
        }
        
        if (providedParameters.isNotEmpty()) {
            builder.append("\nUsed Parameters:\n")
            // Each parameter goes on its own indented line, in the map's iteration order.
            providedParameters.forEach { (key, value) ->
                builder.append("  $key: $value\n")
            }
        }
        
        /**
         * finalState is a val, so this null check smart-casts it for the three field reads below.
         */
        if (finalState != null) {
            builder.append("\nFinal State:\n")
            builder.append("  Node ID: ${finalState.nodeId}\n")
            builder.append("  Package Name: ${finalState.packageName}\n")
            builder.append("  Activity: ${finalState.activityName}\n")
        }
        
        return builder.toString()
    }
}
