/*
 * Supplies lazy column keys by passing each index and its item to key.
 */
package com.ai.assistance.operit.ui.common.composedsl

class LazyColumnItemsIndexedKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
