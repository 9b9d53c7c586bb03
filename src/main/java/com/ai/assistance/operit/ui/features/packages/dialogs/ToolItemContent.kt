/*
 * Draws one row of the subpackage tools list as a ToolCard for the tool at the given index. The
 * card's run action is a ToolRunLambda bound to that tool and to the subpackage name state.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.core.tools.PackageTool

internal class ToolItemContent(
    private val subpackageDialogTools: List<PackageTool>,
    private val packageName: String,
    private val subpackageDialogPackageName: MutableState<String?>,
    private val onRunScript: (String, PackageTool) -> Unit
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must be within the list, because an out-of-range index throws here.
        subpackageDialogTools[index].let { tool ->
            ToolCard(
                tool = tool,
                // The subpackage name wins over the dialog's package when set
                packageName = subpackageDialogPackageName.value ?: packageName,
                onExecute = ToolRunLambda(onRunScript, tool, subpackageDialogPackageName)
            )
        }
    }
}
