/*
 * Builds a one-line English summary of a delete memory link tool call from its parameters, where a
 * link_id takes priority over the title pair.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.data.model.AITool

internal object DeleteMemoryLinkDescription : (AITool) -> String {
    override fun invoke(tool: AITool): String {
        // find takes the first parameter with this name, so any later duplicates are ignored.
        val linkId = tool.parameters.find { it.name == "link_id" }?.value
        val sourceTitle =
                tool.parameters.find { it.name == "source_title" }?.value
        val targetTitle =
                tool.parameters.find { it.name == "target_title" }?.value

        val linkDesc =
                when {
                    // Example: link_id=7 with titles A and B yields "Delete memory link:
                    // link_id=7".
                    !linkId.isNullOrBlank() -> "link_id=$linkId"
                    // Both titles must be non-blank, so one title alone gives unknown link.
                    !sourceTitle.isNullOrBlank() && !targetTitle.isNullOrBlank() ->
                            "$sourceTitle -> $targetTitle"
                    else -> "unknown link"
                }

        return "Delete memory link: $linkDesc"
    }


}
