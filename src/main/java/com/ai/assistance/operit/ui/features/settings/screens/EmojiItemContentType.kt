package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.model.CustomEmoji

// Maps a grid index to the content type of the emoji at that position.
class EmojiItemContentType(
    private val contentType: (CustomEmoji) -> Any?,
    private val items: List<CustomEmoji>
) : (Int) -> Any? {
    /**
     * The index must be within items; a null result is passed on as is.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
