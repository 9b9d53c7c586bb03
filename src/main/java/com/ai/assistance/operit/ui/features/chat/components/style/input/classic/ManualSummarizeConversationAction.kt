/*
 * Invokes the manual conversation summary callback, then hides the menu.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.classic

import androidx.compose.runtime.MutableState

internal class ManualSummarizeConversationAction(
    private val onManualSummarizeConversation: () -> Unit,
    private val showMenu: MutableState<Boolean>
) {
    operator fun invoke() {
        onManualSummarizeConversation()
        // Skipped if the callback throws, leaving the menu open.
        showMenu.value = false
    }
}
