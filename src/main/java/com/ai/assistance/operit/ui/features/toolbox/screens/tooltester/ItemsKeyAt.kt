/*
 * Returns the key computed by the supplied function for the item at a given list index.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.tooltester

class ItemsKeyAt<T>(
    private val key: (item: T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override operator fun invoke(index: Int) = key.invoke(items[index])
}
