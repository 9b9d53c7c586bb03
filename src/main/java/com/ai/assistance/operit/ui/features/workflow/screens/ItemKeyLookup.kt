/*
 * Turns a per-item key function into a lookup by index over items.
 */
package com.ai.assistance.operit.ui.features.workflow.screens

class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
