/*
 * Draws ToolCard for the tool at a grid index; an index outside the held list throws.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

private class ToolboxGridItemsContent(private val items: List<Tool>) {
    @Composable
    fun invoke(scope: LazyGridItemScope, index: Int) {
        ToolCard(items[index])
    }
}
