package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.model.CharacterCard
import com.ai.assistance.operit.data.preferences.CharacterCardManager
import com.ai.assistance.operit.data.preferences.UserPreferencesManager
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
        context: Context,
        newValue: String
) {
    // With no active card the new avatarUri is dropped and nothing is written.
    val currentCard = activeCard.value
    if (currentCard != null) {
        withContext(Dispatchers.IO) {
            // The avatar is kept per card id in the user preferences (the card has no avatar field);
            // activeCard itself is not reassigned here.
            UserPreferencesManager.getInstance(context).saveAiAvatarForCharacterCard(currentCard.id, newValue)
        }
    }
}
