/*
 * Returns a null content type for every index, after reading that list entry.
 */
package com.ai.assistance.operit.ui.common.composedsl

class LazyRowItemsIndexedContentType(
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
