/*
 * Turns a per-item content-type lambda into an index-based lookup over a fixed list.
 */
package com.ai.assistance.operit.ui.features.chat.webview.workspace

class FileBrowserItemContentTypeProvider(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
