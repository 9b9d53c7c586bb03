package com.ai.assistance.operit.core.tools

import kotlinx.serialization.Serializable

/**
 * Represents the result of an action performed in a computer desktop session.
 * It can contain information about the current state of the workspace, such as open tabs and page content.
 */
@Serializable
data class ComputerDesktopActionResultData(
    val action: String,
    val target: String? = null,
    val resultSummary: String,
    val tabs: List<ComputerTabInfo>? = null,
    val pageContent: ComputerPageInfoNode? = null
) : ToolResultData() {

    override fun toString(): String {
        return buildString {
            appendLine("Computer Desktop Action: '$action'")
            target?.let { appendLine("Target: $it") }
            appendLine("Result: $resultSummary")

            // Null tabs omit the section, but an empty list still prints the "Open Tabs (0):"
            // header.
            tabs?.let {
                appendLine("\nOpen Tabs (${it.size}):")
                it.forEach { tab ->
                    val activeMarker = if (tab.isActive) "*" else " "
                    appendLine("- [$activeMarker] ${tab.title} (${tab.url})")
                }
            }

            pageContent?.let {
                appendLine("\n--- Page Content (Interactable Elements marked with ▶) ---")
                // The tree text is appended as is, with no trailing newline added.
                append(it.toTreeString())
            }
        }
    }


    @Serializable
    data class ComputerTabInfo(
        val id: String,
        val title: String,
        val url: String,
        val isActive: Boolean
    )
}
