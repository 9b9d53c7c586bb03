/*
 * Deletes the chosen message indices through the view model, then empties the selection and turns
 * multi-select mode off; with nothing selected it does nothing.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.ui.features.chat.viewmodel.ChatViewModel

/** Delete currently selected messages and leave multi-select mode. */
internal class DeleteSelectedMessagesAction(
        private val actualViewModel: ChatViewModel,
        private val selectedMessageIndices: MutableState<Set<Int>>,
        private val isMultiSelectMode: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (selectedMessageIndices.value.isNotEmpty()) {
            actualViewModel.deleteMessages(selectedMessageIndices.value)
            // Cleared only after the call, so deleteMessages still receives the chosen set.
            selectedMessageIndices.value = emptySet()
            isMultiSelectMode.value = false
        }
    }
}
