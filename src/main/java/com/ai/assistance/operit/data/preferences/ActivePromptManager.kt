package com.ai.assistance.operit.data.preferences

import android.content.Context
import com.ai.assistance.operit.data.model.ActivePrompt
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

/**
 * The active prompt: an active character group wins, otherwise the active character card.
 * Activating a card clears the active group.
 */
class ActivePromptManager(context: Context) {
    private val characterCardManager = CharacterCardManager.getInstance(context)
    private val characterGroupCardManager = CharacterGroupCardManager.getInstance(context)
    private val userPreferencesManager = UserPreferencesManager.getInstance(context)

    val activePromptFlow: Flow<ActivePrompt> =
        combine(characterCardManager.activeCharacterCardIdFlow, characterGroupCardManager.activeGroupIdFlow) { cardId, groupId ->
            if (!groupId.isNullOrBlank()) ActivePrompt.CharacterGroup(groupId) else ActivePrompt.CharacterCard(cardId)
        }

    suspend fun setActivePrompt(prompt: ActivePrompt) {
        when (prompt) {
            is ActivePrompt.CharacterCard -> {
                characterCardManager.setActiveCharacterCard(prompt.id)
                characterGroupCardManager.setActiveGroup(null)
            }
            is ActivePrompt.CharacterGroup -> characterGroupCardManager.setActiveGroup(prompt.id)
        }
    }

    /** Stores (or, with null, clears) the AI avatar of one card or group. */
    suspend fun saveAiAvatarForPrompt(prompt: ActivePrompt, avatarUri: String?) {
        userPreferencesManager.saveAiAvatarForCharacterCard(prompt.id, avatarUri)
    }
}
