/*
 * Turns a per-item key function into an index-based one for lazy grids.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens

private class ToolboxGridItemsKey<Item>(
    private val key: (Item) -> Any,
    private val items: List<Item>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
