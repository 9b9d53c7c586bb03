package com.ai.assistance.operit.ui.features.chat.webview.workspace

/**
 * Default content type for the browser rows: every item maps to null.
 */
object FileBrowserNullContentType : (Any?) -> Nothing? {
    /**
     * Null for every item, so all rows share one reusable type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
