/*
 * Finds an item's content type by applying the given function to the item at that index.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.filemanager

private class ItemContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
