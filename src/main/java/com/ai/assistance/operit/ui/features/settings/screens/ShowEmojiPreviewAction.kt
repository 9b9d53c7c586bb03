/*
 * Shows a preview by resolving the emoji's Uri through the view model and storing it in nullable
 * preview state.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.net.Uri

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.data.model.CustomEmoji
import com.ai.assistance.operit.ui.features.settings.viewmodels.CustomEmojiViewModel

/**
 * 显示表情预览
 */
class ShowEmojiPreviewAction(
    private val viewModel: CustomEmojiViewModel,
    private val showImagePreview: MutableState<Uri?>
) : (CustomEmoji) -> Unit {
    override fun invoke(emoji: CustomEmoji) {
        // The Uri is resolved on each call, so it reflects the view model's mapping at that
        // moment.
        showImagePreview.value = viewModel.getEmojiUri(emoji)
    }
}
