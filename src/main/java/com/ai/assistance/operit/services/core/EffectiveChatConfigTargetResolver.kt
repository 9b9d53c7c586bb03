/*
 * Chooses the chat model config id to use: the character card's own id when its normalized binding
 * mode is FIXED_CONFIG, otherwise the fallback.
 */
package com.ai.assistance.operit.services.core

import com.ai.assistance.operit.data.model.CharacterCard
import com.ai.assistance.operit.data.model.CharacterCardChatModelBindingMode

class EffectiveChatConfigTargetResolver {
    fun resolve(characterCard: CharacterCard?, fallbackConfigId: String): String {
        // A null card, another mode, or a null, empty or whitespace-only id all yield
        // fallbackConfigId.
        return characterCard
            ?.takeIf {
                CharacterCardChatModelBindingMode.normalize(it.chatModelBindingMode) == "FIXED_CONFIG"
            }
            ?.chatModelConfigId
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?: fallbackConfigId
    }
}
