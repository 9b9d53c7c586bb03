/*
 * Stores the given emoji in the nullable dialog state, so that state carries which emoji the
 * delete dialog concerns, not just a flag.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.data.model.CustomEmoji

/**
 * 显示删除表情对话框
 */
class ShowDeleteEmojiDialogAction(
    private val showDeleteEmojiDialog: MutableState<CustomEmoji?>
) : (CustomEmoji) -> Unit {
    override fun invoke(emoji: CustomEmoji) {
        showDeleteEmojiDialog.value = emoji
    }
}
