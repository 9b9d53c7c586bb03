package com.ai.assistance.operit.ui.features.settings.screens

// Default content type for emoji grid items: always null.
class EmojiItemNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }

    /**
     * One stateless shared instance is enough, since every item maps to null.
     */
    companion object {
        @JvmField
        val INSTANCE = EmojiItemNullContentType()
    }
}
