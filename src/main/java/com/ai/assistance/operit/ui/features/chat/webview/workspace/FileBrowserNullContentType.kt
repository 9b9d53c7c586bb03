package com.ai.assistance.operit.ui.features.chat.webview.workspace

/**
 * Gives null for every item.
 * Default content type for the browser rows: every item maps to null.
 */
object FileBrowserNullContentType : (Any?) -> Any? {
    /**
     * Null for every item, so all rows share one reusable type.
     */
    override fun invoke(_item: Any?): Any? = null
}
