/*
 * Turns a per-item content-type function into a lookup by index over a fixed list.
 */
package com.ai.assistance.operit.ui.features.workflow.screens

class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
