/*
 * Stores a null AI avatar under the prompt id of the card being edited, then increments
 * refreshTrigger so anything reading that state sees a change.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.data.model.ActivePrompt
import com.ai.assistance.operit.data.model.CharacterCard
import com.ai.assistance.operit.data.preferences.ActivePromptManager

suspend fun saveAvatarForEditingCard14(
        editingCharacterCard: MutableState<CharacterCard?>,
        activePromptManager: ActivePromptManager,
        refreshTrigger: MutableState<Int>
) {
    val editingCard = editingCharacterCard.value
    // A null editing card skips both the save and the increment.
    if (editingCard != null) {
        val promptId = ActivePrompt.CharacterCard(id = editingCard.id)
        activePromptManager.saveAiAvatarForPrompt(promptId, null)
        refreshTrigger.value += 1
    }
}
