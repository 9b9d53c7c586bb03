/*
 * Renders one lazy list slot as a tool card. It looks up the tool by index and wires the card's
 * run action to that tool and this package name.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.ai.assistance.operit.core.tools.PackageTool

internal class ToolCardItemContent(
        private val items: List<PackageTool>,
        private val packageName: String,
        private val onRunScript: (String, PackageTool) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be valid for items, which holds when the list's count comes from the same
        // list.
        val tool = items[index]
        ToolCard(
                tool = tool,
                packageName = packageName,
                onRunScript =
                        RunToolScriptAction(
                                onRunScript = onRunScript,
                                packageName = packageName,
                                tool = tool
                        )
        )
    }
}
