/*
 * Renders one lazy row entry by casting the item at the index to a DSL node and drawing it inside
 * a Compose key, so its remembered state follows that key rather than its position.
 */
package com.ai.assistance.operit.ui.common.composedsl

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key

import com.ai.assistance.operit.core.tools.packTool.ToolPkgComposeDslNode

class LazyRowItemsIndexedItem(
    private val items: List<Any?>,
    private val nodePath: String,
    private val onAction: (String, Any?) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val itemNode = items[index] as ToolPkgComposeDslNode
        // The child path appends the index: nodePath "root" with index 2 gives "root/2".
        val itemPath = "$nodePath/$index"
        val itemKey = lazyItemRenderKey(itemNode, nodePath, index)
        key(itemKey) {
            renderComposeDslNode(
                itemNode,
                onAction,
                itemPath
            )
        }
    }
}
