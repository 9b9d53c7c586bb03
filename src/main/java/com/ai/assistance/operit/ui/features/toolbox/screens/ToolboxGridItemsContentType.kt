/*
 * Adapts a per-item content-type function to take a grid index, looking up the item first.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens

private class ToolboxGridItemsContentType<Item>(
    private val contentType: (Item) -> Any?,
    private val items: List<Item>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
