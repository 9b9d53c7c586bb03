/*
 * Makes the given card the active prompt. Once that save returns, it increments the shared refresh
 * counter so that code watching the counter reloads.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.data.model.ActivePrompt
import com.ai.assistance.operit.data.preferences.ActivePromptManager

internal suspend fun setActivePromptForCard(
    activePromptManager: ActivePromptManager,
    cardId: String,
    refreshTrigger: MutableState<Int>
) {
    activePromptManager.setActivePrompt(ActivePrompt.CharacterCard(cardId))
    refreshTrigger.value++
}
