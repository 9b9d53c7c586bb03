/*
 * Adapts the view model's selectMentionPackage call into a (String) -> Unit callback that forwards
 * the package name.
 */
package com.ai.assistance.operit.ui.features.chat.screens

import com.ai.assistance.operit.ui.features.chat.viewmodel.ChatViewModel

class SelectMentionPackage(
    private val viewModel: ChatViewModel
) : (String) -> Unit {
    override fun invoke(packageName: String) {
        viewModel.selectMentionPackage(packageName)
    }
}
