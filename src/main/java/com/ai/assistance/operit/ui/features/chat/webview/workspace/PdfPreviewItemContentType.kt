/*
 * Adapts a page-based contentType lambda to list positions by looking up each page in items.
 */
package com.ai.assistance.operit.ui.features.chat.webview.workspace

class PdfPreviewItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Int>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
