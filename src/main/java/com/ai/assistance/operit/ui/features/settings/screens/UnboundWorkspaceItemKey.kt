/*
 * Supplies lazy-list item keys by index, passing the index and its entry to the given key
 * function.
 */
package com.ai.assistance.operit.ui.features.settings.screens

internal class UnboundWorkspaceItemKey(
    private val items: List<UnboundWorkspaceInfo>,
    private val key: (Int, UnboundWorkspaceInfo) -> Any,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
