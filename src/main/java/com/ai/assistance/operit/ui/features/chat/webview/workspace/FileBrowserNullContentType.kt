package com.ai.assistance.operit.ui.features.chat.webview.workspace

/**
 * Gives null for every item.
 */
object FileBrowserNullContentType : (Any?) -> Any? {
    override fun invoke(_item: Any?): Any? = null
}
