/*
 * Renders one row of a lazy list of package tools. The row index picks a tool from items, and a
 * ToolCard shows it under a package name chosen from the shared dialog state. That MutableState is
 * read during composition, so a change to its value recomposes the row.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.ai.assistance.operit.core.tools.PackageTool

class PackageDetailsDialogItemContent(
    private val items: List<PackageTool>,
    private val packageName: String,
    private val onRunScript: (PackageTool, String) -> Unit,
    private val subpackageDialogPackageName: MutableState<String?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie in 0 until items.size, or items[index] throws.
        val tool = items[index]
        val effectiveSubpackageDialogPackageName = subpackageDialogPackageName.value
        // For example, with the state holding "sub" the card gets "sub"; with null it falls back
        // to packageName.
        val effectivePackageName = effectiveSubpackageDialogPackageName ?: packageName
        // The run callback is kept across recompositions until the handler or the tool changes.
        val onToolRun = remember(onRunScript, tool) {
            { argument: String ->
                subpackageDialogPackageName.value = null
                // The shared state is set to null before the handler runs, so on its next
                // composition each row reverts to packageName.
                onRunScript(tool, argument)
            }
        }
        ToolCard(
            tool = tool,
            packageName = effectivePackageName,
            onRunScript = onToolRun,
        )
    }
}
