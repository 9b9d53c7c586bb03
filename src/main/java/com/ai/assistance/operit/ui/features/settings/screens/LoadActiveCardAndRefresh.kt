/*
 * Runs updateActivePrompt on the IO dispatcher with the card held in activeCard, if there is one.
 * Once that call returns, it passes every manager and state holder on to refreshData.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.model.CharacterCard
import com.ai.assistance.operit.data.preferences.ActivePromptManager
import com.ai.assistance.operit.data.preferences.CharacterCardManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 加载并刷新活动卡片数据
 */
private suspend fun loadActiveCardAndRefresh(
    coroutineScope: CoroutineScope,
    characterCardManager: CharacterCardManager,
    activePromptManager: ActivePromptManager,
    allCharacterCards: MutableState<List<CharacterCard>>,
    activeCardId: MutableState<String?>,
    activeCard: MutableState<CharacterCard?>,
    editName: MutableState<String>,
    editDescription: MutableState<String>,
    editCharacterSetting: MutableState<String>,
    editOpeningStatement: MutableState<String>,
    editOtherContentChat: MutableState<String>,
    editOtherContentVoice: MutableState<String>,
    editAdvancedCustomPrompt: MutableState<String>,
    editMarks: MutableState<String>
) {
    // 更新活动提示词
    activeCard.value?.let { card ->
        withContext(Dispatchers.IO) {
            // This runs off the main thread. withContext suspends until it finishes, so
            // refreshData below always starts after this update.
            updateActivePrompt(characterCardManager, card)
        }

        // This runs back on the caller's dispatcher and only inside the let. A null activeCard
        // therefore skips both steps and leaves every edit state as it was.
        refreshData(
                coroutineScope,
                characterCardManager,
                activePromptManager,
                allCharacterCards,
                activeCardId,
                activeCard,
                editName,
                editDescription,
                editCharacterSetting,
                editOpeningStatement,
                editOtherContentChat,
                editOtherContentVoice,
                editAdvancedCustomPrompt,
                editMarks
        )
    }
}
