/*
 * Converts a list position to a key by passing items[index] to key.
 */
package com.ai.assistance.operit.ui.features.chat.webview.workspace

class PdfPreviewItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Int>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
