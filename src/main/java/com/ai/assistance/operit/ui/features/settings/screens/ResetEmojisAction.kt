/*
 * Resets emojis to the view model's defaults and then hides the reset dialog, in that order.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.ui.features.settings.viewmodels.CustomEmojiViewModel

/**
 * 重置表情
 */
class ResetEmojisAction(
    private val viewModel: CustomEmojiViewModel,
    private val showResetDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        viewModel.resetToDefault()
        // The dialog closes whatever the reset call did.
        showResetDialog.value = false
    }
}
