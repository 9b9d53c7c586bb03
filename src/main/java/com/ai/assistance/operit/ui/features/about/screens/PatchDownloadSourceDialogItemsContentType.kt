/*
 * Adapts an item-based content-type function to an index-based one by looking up items[index].
 */
package com.ai.assistance.operit.ui.features.about.screens

class PatchDownloadSourceDialogItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
