/*
 * Key function that returns null for whatever item it is given.
 */
package com.ai.assistance.operit.ui.features.chat.webview.workspace

object FileBrowserNullKey : (Any?) -> Any? {
    override fun invoke(_item: Any?): Any? = null
}
