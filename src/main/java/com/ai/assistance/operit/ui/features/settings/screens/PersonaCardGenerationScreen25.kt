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
private suspend fun updatePersonaCardField20(
        activeCard: MutableState<CharacterCard?>,
        characterCardManager: CharacterCardManager,
        newValue: String
) {
    // With no active card the new avatarUri is dropped and nothing is written.
    val currentCard = activeCard.value
    if (currentCard != null) {
        withContext(Dispatchers.IO) {
            // Only avatarUri changes in the copy, and activeCard itself is not reassigned here.
            characterCardManager.updateCharacterCard(
                    currentCard.copy(avatarUri = newValue)
            )
        }
    }
}
