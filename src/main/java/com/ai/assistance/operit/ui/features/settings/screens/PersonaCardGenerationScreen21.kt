/*
 * Saves a new advanced custom prompt for the active card by storing an edited copy through the
 * card manager; this function does not reassign activeCard.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.model.CharacterCard
import com.ai.assistance.operit.data.preferences.CharacterCardManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 更新当前激活角色卡的单个字段
 *
 * 读取激活的卡片，若存在则在 IO 线程上用 newValue 替换该字段并保存
 */
private suspend fun updatePersonaCardField16(
        activeCard: MutableState<CharacterCard?>,
        characterCardManager: CharacterCardManager,
        newValue: String
) {
    val currentCard = activeCard.value
    // When no card is active, the call returns without saving anything.
    if (currentCard != null) {
        withContext(Dispatchers.IO) {
            // Only advancedCustomPrompt differs from the snapshot read above.
            characterCardManager.updateCharacterCard(
                    currentCard.copy(advancedCustomPrompt = newValue)
            )
        }
    }
}
