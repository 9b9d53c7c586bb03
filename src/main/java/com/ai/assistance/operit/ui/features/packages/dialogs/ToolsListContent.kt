/*
 * Fills a LazyColumn with one ToolItemContent row for each tool in the dialog's tool state. The
 * list is read once per call, and that one snapshot supplies the count, the keys and every row.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.core.tools.PackageTool

/**
 * Tools list content
 */
internal class ToolsListContent(
    private val subpackageDialogTools: MutableState<List<PackageTool>>,
    private val packageName: String,
    private val subpackageDialogPackageName: MutableState<String?>,
    private val onRunScript: (String, PackageTool) -> Unit
) : Function1<LazyListScope, Unit> {
    override fun invoke(LazyColumn: LazyListScope) {
        // Tool names serve as keys, so two tools with the same name would give duplicate keys,
        // which LazyColumn does not allow.
        subpackageDialogTools.value.let { subpackageDialogTools ->
            LazyColumn.items(
                count = subpackageDialogTools.size,
                // Items are keyed by their tool
                key = { subpackageDialogTools[it].name },
                contentType = { null },
                itemContent = { index ->
                    ToolItemContent(
                        subpackageDialogTools,
                        packageName,
                        subpackageDialogPackageName,
                        onRunScript
                    ).invoke(this, index)
                }
            )
        }
    }
}
