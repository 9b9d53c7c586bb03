/*
 * Binds one emoji to a click handler, giving a no-argument callback that passes that emoji on.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.model.CustomEmoji

/**
 * 点击表情
 */
class EmojiClickAction(
    private val onEmojiClick: (CustomEmoji) -> Unit,
    private val emoji: CustomEmoji
) : () -> Unit {
    override fun invoke() {
        onEmojiClick(emoji)
    }
}
