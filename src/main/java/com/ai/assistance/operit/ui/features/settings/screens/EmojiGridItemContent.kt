/*
 * Looks up the emoji at a grid index and draws an EmojiCard bound to that emoji's click,
 * long-click and URI callbacks.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.net.Uri

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import com.ai.assistance.operit.data.model.CustomEmoji

// Renders the emoji card for one grid cell.
class EmojiGridItemContent(
    private val items: List<CustomEmoji>,
    private val onEmojiClick: (CustomEmoji) -> Unit,
    private val onEmojiLongClick: (CustomEmoji) -> Unit,
    private val getEmojiUri: (CustomEmoji) -> Uri
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        // The grid's item count must match items.size, or this lookup throws
        // IndexOutOfBoundsException.
        val emoji = items[index]
        // Each lambda captures this emoji, so each card reports its own item.
        EmojiCard(
            emoji,
            { onEmojiClick(emoji) },
            { onEmojiLongClick(emoji) },
            getEmojiUri(emoji),
            true
        )
    }
}
