/*
 * Resolves the card ids to character cards, publishes them into shared state, and then clears the
 * loading flag.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.model.CharacterCard
import com.ai.assistance.operit.data.preferences.CharacterCardManager

internal suspend fun loadCharacterCards(
    characterCardIds: List<String>,
    characterCardManager: CharacterCardManager,
    availableCharacterCards: MutableState<List<CharacterCard>>,
    characterCardsLoading: MutableState<Boolean>
) {
    // Cards that fail to load are skipped
    val cards =
        characterCardIds.mapNotNull { cardId ->
            runCatching { characterCardManager.getCharacterCard(cardId) }.getOrNull()
        }
    availableCharacterCards.value = cards
    // The flag is only written while it is still set.
    if (characterCardsLoading.value) {
        characterCardsLoading.value = false
    }
}
