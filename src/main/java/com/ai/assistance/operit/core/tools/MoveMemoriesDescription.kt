/*
 * Builds a one-line English summary of a move memories tool call, choosing among four wordings by
 * whether titles and a source folder are non-blank.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.data.model.AITool

internal object MoveMemoriesDescription : (AITool) -> String {
    override fun invoke(tool: AITool): String {
        val sourceFolderPath =
                tool.parameters.find { it.name == "source_folder_path" }?.value
        val targetFolderPath =
                tool.parameters.find { it.name == "target_folder_path" }?.value ?: ""
        val titles = tool.parameters.find { it.name == "titles" }?.value

        // Non-blank titles only switch the wording to selected memories, and the titles themselves
        // are not shown.
        return if (!titles.isNullOrBlank()) {
            if (!sourceFolderPath.isNullOrBlank()) {
                "Move selected memories from '$sourceFolderPath' to '$targetFolderPath'"
            } else {
                "Move selected memories to '$targetFolderPath'"
            }
        } else {
            // Example: source a, no titles and target b give "Move memories from 'a' to 'b'".
            if (!sourceFolderPath.isNullOrBlank()) {
                "Move memories from '$sourceFolderPath' to '$targetFolderPath'"
            } else {
                "Move memories to '$targetFolderPath'"
            }
        }
    }


}
