/*
 * Copies each emitted Boolean into the view model's _shouldShowConfigDialog value, so the latest
 * emission wins.
 */
package com.ai.assistance.operit.ui.features.chat.viewmodel

import kotlinx.coroutines.flow.FlowCollector

class ShowConfigDialogCollector(
    private val viewModel: ChatViewModel
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        viewModel._shouldShowConfigDialog.value = value
    }
}
