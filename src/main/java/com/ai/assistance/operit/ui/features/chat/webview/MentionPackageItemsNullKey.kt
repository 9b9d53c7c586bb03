package com.ai.assistance.operit.ui.features.chat.webview

// Default content type for package items: none.
internal object MentionPackageItemsNullKey : Function1<Any?, Nothing?> {
    /**
     * Ignores its argument, so every package item shares one null content type.
     */
    override fun invoke(index: Any?): Nothing? = null
}
