package com.ai.assistance.operit.ui.features.chat.webview.workspace

/**
 * A function object that ignores its argument and always returns null.
 */
object QuickPathNoKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
