/*
 * Adapts a per-item key function to an index-based lookup over items.
 */
package com.ai.assistance.operit.terminal.ui

internal class SetupScreenItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
