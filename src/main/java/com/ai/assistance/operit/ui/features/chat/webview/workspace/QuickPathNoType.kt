package com.ai.assistance.operit.ui.features.chat.webview.workspace

/**
 * Like QuickPathNoKey, it returns null for any input, giving no type.
 */
object QuickPathNoType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
