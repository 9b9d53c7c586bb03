package com.ai.assistance.operit.ui.features.toolbox.screens

internal class ToolboxItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : Function1<Int, Any> {
    /**
     * index must be a valid index into items. The key is taken from the item at that position.
     */
    override fun invoke(index: Int): Any =
        key(items[index])
}
