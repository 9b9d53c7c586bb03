/*
 * Saves new marks text for the active card by storing an edited copy through the card manager;
 * this function does not reassign activeCard.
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
private suspend fun updatePersonaCardField18(
        activeCard: MutableState<CharacterCard?>,
        characterCardManager: CharacterCardManager,
        newValue: String
) {
    // Every field except marks comes from this single read, so changes to activeCard made while
    // the save runs are not included.
    val currentCard = activeCard.value
    // A null card makes the call do nothing.
    if (currentCard != null) {
        withContext(Dispatchers.IO) {
            characterCardManager.updateCharacterCard(
                    currentCard.copy(marks = newValue)
            )
        }
    }
}
