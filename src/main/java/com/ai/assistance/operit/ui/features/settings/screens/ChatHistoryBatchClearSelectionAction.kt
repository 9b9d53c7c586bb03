/*
 * Clears the shared chat selection when invoked, serving as a plain click-handler function object.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

internal class ChatHistoryBatchClearSelectionAction(
        private val selectedChatIds: MutableState<Set<String>>
) : () -> Unit {
    override fun invoke() {
        selectedChatIds.value = emptySet()
    }
}
