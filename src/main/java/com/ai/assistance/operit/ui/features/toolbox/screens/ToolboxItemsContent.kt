/*
 * Draws grid item index as a ToolCard. Every element of items must be a Tool, or the cast throws.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

internal class ToolboxItemsContent(
    private val items: List<Any?>
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val tool = items[index] as Tool
        ToolCard(tool = tool)
    }
}
