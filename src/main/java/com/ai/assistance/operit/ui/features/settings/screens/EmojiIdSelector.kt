/*
 * Single shared function object that returns an emoji's id, widened to Any?.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.model.CustomEmoji

/**
 * 表情ID选择器
 */
object EmojiIdSelector : (CustomEmoji) -> Any? {
    override fun invoke(emoji: CustomEmoji): Any? = emoji.id
}
