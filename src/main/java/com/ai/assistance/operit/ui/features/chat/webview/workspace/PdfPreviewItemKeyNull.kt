/*
 * Key function that ignores its item and always returns null.
 */
package com.ai.assistance.operit.ui.features.chat.webview.workspace

object PdfPreviewItemKeyNull : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
