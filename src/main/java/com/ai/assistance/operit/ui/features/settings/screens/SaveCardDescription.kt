/*
 * Writes a copy of the current card with a new description through characterCardManager, on the IO
 * dispatcher. activeCard itself is not reassigned here.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.model.CharacterCard
import com.ai.assistance.operit.data.preferences.CharacterCardManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 保存角色卡描述
 */
private suspend fun saveCardDescription(
    activeCard: MutableState<CharacterCard?>,
    characterCardManager: CharacterCardManager,
    newDescription: String
) {
    // A null activeCard makes this call a no-op, so nothing is saved.
    activeCard.value?.let { card ->
        withContext(Dispatchers.IO) {
            val updatedCard = card.copy(description = newDescription)
            characterCardManager.updateCharacterCard(updatedCard)
        }
    }
}
