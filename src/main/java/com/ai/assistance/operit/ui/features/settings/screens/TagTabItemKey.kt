/*
 * Turns a per-item key function into a lookup by list index.
 */
package com.ai.assistance.operit.ui.features.settings.screens

private class TagTabItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
