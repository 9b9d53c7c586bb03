/*
 * Wraps a per-item span function as an index-based one: the grid passes an index, and the item at
 * that index is looked up and handed on.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class ToolboxGridItemsSpan<Item>(
    private val span: (LazyGridItemSpanScope, Item) -> GridItemSpan,
    private val items: List<Item>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
