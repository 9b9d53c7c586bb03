/*
 * Returns the content type of the item at an index by applying the given function; an out-of-range
 * index throws.
 */
package com.ai.assistance.operit.ui.features.chat.webview.workspace

class FileBrowserContentTypeItem2(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
