/*
 * Builds a new non-default card with the given name, blank description and advanced prompt, and no
 * tags. Its setting and other-content text are defaults from CharacterCardBilingualData. It then
 * stores the card and makes it active.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import com.ai.assistance.operit.data.model.CharacterCard
import com.ai.assistance.operit.data.preferences.CharacterCardBilingualData
import com.ai.assistance.operit.data.preferences.CharacterCardManager

internal class CreateCardWork(
    private val name: String,
    private val context: Context,
    private val characterCardManager: CharacterCardManager
) {

    suspend fun run() {
        val newCard = CharacterCard(
            id = "",
            name = name,
            description = "",
            characterSetting = CharacterCardBilingualData.getDefaultCharacterSetting(context),
            otherContentChat = CharacterCardBilingualData.getDefaultOtherContent(context),
            attachedTagIds = emptyList(),
            advancedCustomPrompt = "",
            isDefault = false
        )
        // setActiveCharacterCard receives the id returned here, not the one set on newCard, so
        // activation has to follow creation.
        val createdId = characterCardManager.createCharacterCard(newCard)
        characterCardManager.setActiveCharacterCard(createdId)
    }
}
