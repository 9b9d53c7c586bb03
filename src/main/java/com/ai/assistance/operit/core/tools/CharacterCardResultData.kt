/*
 * Serializable tool result that pairs one character card with a nullable active card id.
 */
package com.ai.assistance.operit.core.tools

import kotlinx.serialization.Serializable

@Serializable
data class CharacterCardResultData(
    val card: CharacterCardResultItem,
    val activeCharacterCardId: String?
) : ToolResultData() {
    /**
     * The summary shows only the card's id and name, so activeCharacterCardId never appears here.
     */
    override fun toString(): String = "Character card: ${card.id} (${card.name})"
}
