/*
 * Adapts a card click into a delete-confirmation request by passing the card's id and name, plus
 * the three shared state holders, to the showDeleteCharacterCardConfirm helper.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.model.CharacterCard

class CharacterCardDeleteClick(
    private val deletingCharacterCardId: MutableState<String?>,
    private val deletingCharacterCardName: MutableState<String>,
    private val showDeleteCharacterCardConfirm: MutableState<Boolean>
) : (CharacterCard) -> Unit {
    override fun invoke(card: CharacterCard) {
        // Only id and name are read from the card, and the state holders themselves are passed, so
        // the helper can write straight into the caller's states.
        showDeleteCharacterCardConfirm(
            deletingCharacterCardId = deletingCharacterCardId,
            deletingCharacterCardName = deletingCharacterCardName,
            showDeleteCharacterCardConfirm = showDeleteCharacterCardConfirm,
            id = card.id,
            name = card.name
        )
    }
}
