package com.ai.assistance.operit.ui.features.chat.webview

// Default content type for file items: none.
internal object MentionFileItemsNullKey : Function1<Any?, Nothing?> {
    /**
     * Ignores its argument, so every file item shares one null content type.
     */
    override fun invoke(index: Any?): Nothing? = null
}
