/*
 * Loads the data the screen needs at start, after initializing the card manager if needed: all
 * cards, all tags and the active card id. The stored id is checked against the card store, so the
 * third element is the id the screen should treat as active.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.model.CharacterCard
import com.ai.assistance.operit.data.model.PromptTag
import com.ai.assistance.operit.data.preferences.CharacterCardManager
import com.ai.assistance.operit.data.preferences.PromptTagManager

import kotlinx.coroutines.flow.first

internal suspend fun CharacterCardsReviewLoadInit(
    characterCardManager: CharacterCardManager,
    tagManager: PromptTagManager
): Triple<List<CharacterCard>, List<PromptTag>, String> {
    characterCardManager.initializeIfNeeded()
    val allCards = characterCardManager.getAllCharacterCards()
    val tags = tagManager.getAllTags()
    val activeId = characterCardManager.activeCharacterCardIdFlow.first()
    val activeCardCheck = characterCardManager.getCharacterCard(activeId)
    // Fall back to the first card when the stored active id no longer resolves to a card
    val finalActiveId =
        if (activeCardCheck == null && allCards.isNotEmpty()) {
            val firstCard = allCards.first()
            characterCardManager.setActiveCharacterCard(firstCard.id)
            firstCard.id
        } else {
            // The stored id is kept when it resolves, or when there are no cards to fall back to.
            activeId
        }
    return Triple(allCards, tags, finalActiveId)
}
