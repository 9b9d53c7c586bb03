/*
 * Holds a list of automation functions, optionally tied to a package, as serializable tool result
 * data, and renders it as a plain-text listing.
 */
package com.ai.assistance.operit.core.tools

import kotlinx.serialization.Serializable

@Serializable
data class AutomationFunctionListResult(
    val packageName: String?,
    val functions: List<FunctionInfo>,
    val totalCount: Int
) : ToolResultData() {
    
    @Serializable
    data class FunctionInfo(
        val name: String,
        val description: String,
        val targetNodeName: String
    )
    
    override fun toString(): String {
        return buildString {
            appendLine("Available Automation Functions:")
            
            // A null packageName drops the package line entirely.
            if (packageName != null) {
                appendLine("Package Name: $packageName")
            }
            
            // The count is printed as stored, not derived from functions, so it shows whatever
            // value the producer supplied.
            appendLine("Function Count: $totalCount")
            appendLine()
            
            if (functions.isEmpty()) {
                appendLine("No automation functions available")
            } else {
                functions.forEach { function ->
                    appendLine("Function Name: ${function.name}")
                    appendLine("Description: ${function.description}")
                    appendLine("Target Page: ${function.targetNodeName}")
                    // A blank line after each entry keeps consecutive functions visually
                    // separated.
                    appendLine()
                }
            }
        }
    }
}
