/*
 * Turns a per-item contentType function into an index lookup; bad indexes throw.
 */
package com.ai.assistance.operit.ui.features.packages.screens

class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
