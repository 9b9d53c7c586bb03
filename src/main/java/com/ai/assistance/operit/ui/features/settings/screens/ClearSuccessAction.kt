/*
 * Packages clearing of the view model's success message as a plain no-argument callback, ready to
 * hand to UI handlers.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.ui.features.settings.viewmodels.CustomEmojiViewModel

/**
 * 清除成功消息
 */
class ClearSuccessAction(
    private val viewModel: CustomEmojiViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.clearSuccessMessage()
    }
}
