package com.ai.assistance.operit.ui.features.toolbox.screens

internal class ToolboxItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : Function1<Int, Any> {
    /**
     * p1 must be a valid index into items. The key is taken from the item at that position.
     */
    override fun invoke(p1: Int): Any =
        key(items[p1])
}
