package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.model.CustomEmoji

// Maps a grid index to the key of the emoji at that position.
class EmojiItemKey(
    private val key: (CustomEmoji) -> Any,
    private val items: List<CustomEmoji>
) : (Int) -> Any? {
    /**
     * The index must lie within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any? {
        return key(this.items[index])
    }
}
