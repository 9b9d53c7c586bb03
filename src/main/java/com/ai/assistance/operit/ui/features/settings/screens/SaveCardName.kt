/*
 * Saves a copy of the current card with only its name replaced, on the IO dispatcher. The value
 * held in activeCard is left unchanged.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.model.CharacterCard
import com.ai.assistance.operit.data.preferences.CharacterCardManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 保存角色卡名称
 */
private suspend fun saveCardName(
    activeCard: MutableState<CharacterCard?>,
    characterCardManager: CharacterCardManager,
    newName: String
) {
    // With no active card, the call returns without writing anything.
    activeCard.value?.let { card ->
        withContext(Dispatchers.IO) {
            val updatedCard = card.copy(name = newName)
            characterCardManager.updateCharacterCard(updatedCard)
        }
    }
}
