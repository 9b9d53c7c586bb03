/*
 * Fills a lazy list with one tool card per tool in the tab. The count comes from the list, keys
 * from tool names, content types from a function that always returns null, and each slot's body
 * from ToolCardItemContent. All of these adapters share one list, so a given index names the same
 * tool for key, type and content.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

import androidx.compose.foundation.lazy.LazyListScope

import com.ai.assistance.operit.core.tools.PackageTool

internal class ToolsForTabContent(
        private val toolsForTab: List<PackageTool>,
        private val packageName: String,
        private val onRunScript: (String, PackageTool) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(
            scope: LazyListScope
    ) {
        val list = toolsForTab
        val count = list.size
        val key: ((PackageTool) -> Any)? = ToolNameKey
        val contentType: (Any?) -> Any? = NoContentType
        val itemContent = ToolCardItemContent(list, packageName, onRunScript)
        // The arguments are positional: count, key lookup, content-type lookup, then the item
        // body.
        return scope.items(
                count,
                if (key != null) { ItemKeyAt(key, list) } else null,
                ItemContentTypeAt(contentType, list),
                { index -> itemContent(this, index) }
        )
    }
}
