/*
 * Saves a null AI avatar for the character card now being edited, then increments refreshTrigger
 * so anything reading that state sees a new value.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.data.model.ActivePrompt
import com.ai.assistance.operit.data.model.CharacterCard
import com.ai.assistance.operit.data.preferences.ActivePromptManager

suspend fun saveAvatarForEditingCard10(
        editingCharacterCard: MutableState<CharacterCard?>,
        activePromptManager: ActivePromptManager,
        refreshTrigger: MutableState<Int>
) {
    val editingCard = editingCharacterCard.value
    // When no card is being edited, nothing is saved and the counter stays unchanged.
    if (editingCard != null) {
        val promptId = ActivePrompt.CharacterCard(id = editingCard.id)
        activePromptManager.saveAiAvatarForPrompt(promptId, null)
        refreshTrigger.value += 1
    }
}
