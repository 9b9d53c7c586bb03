/*
 * Writes the three parts of the CharacterCardsReviewLoadInit result into Compose state: the card
 * list, the tag list and the resolved active card id, in that order.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.model.CharacterCard
import com.ai.assistance.operit.data.model.PromptTag

internal fun CharacterCardsReviewApplyInit(
    initResult: Triple<List<CharacterCard>, List<PromptTag>, String>,
    allCharacterCardsState: androidx.compose.runtime.MutableState<List<CharacterCard>>,
    allTagsState: androidx.compose.runtime.MutableState<List<PromptTag>>,
    activeCardIdState: androidx.compose.runtime.MutableState<String>
) {
    allCharacterCardsState.value = initResult.first
    allTagsState.value = initResult.second
    activeCardIdState.value = initResult.third
}
