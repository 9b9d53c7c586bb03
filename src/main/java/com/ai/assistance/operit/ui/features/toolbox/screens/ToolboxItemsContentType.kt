package com.ai.assistance.operit.ui.features.toolbox.screens

internal class ToolboxItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * The content type comes from the item at index, so item reuse follows the item, not its
     * position.
     */
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
