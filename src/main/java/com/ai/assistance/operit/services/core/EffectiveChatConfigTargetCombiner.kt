package com.ai.assistance.operit.services.core

import com.ai.assistance.operit.data.model.CharacterCard

/** The config a character card's chat uses: the card's fixed config, else the active one. */
class EffectiveChatConfigTargetCombiner : suspend (CharacterCard, String) -> Any? {
    override suspend fun invoke(card: CharacterCard, activeConfigId: String): Any? {
        val configId = EffectiveChatConfigTargetResolver().resolve(card, activeConfigId)
        return EffectiveChatConfigTarget(configId = configId, followsGlobalActiveConfig = configId == activeConfigId)
    }
}
