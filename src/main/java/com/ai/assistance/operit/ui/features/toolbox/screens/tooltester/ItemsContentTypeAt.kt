/*
 * Returns the content type of the item at a given list index by applying the supplied function.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.tooltester

class ItemsContentTypeAt<T>(
    private val contentType: (item: T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override operator fun invoke(index: Int) = contentType(items[index])
}
