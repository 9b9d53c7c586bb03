package com.ai.assistance.operit.data.preferences

import com.ai.assistance.operit.data.model.CharacterCard

/**
 * The tool access of a character card as it applies to a chat: when [enabled], only the tools and
 * packages named in [allowedTools] may be used; otherwise the card adds no restriction.
 */
data class ResolvedCharacterCardToolAccess(
    val cardId: String,
    val enabled: Boolean,
    val allowedTools: Set<String>
) {
    /** A package tool "pkg:tool" is allowed when the tool itself or its whole package is named. */
    fun allows(toolName: String): Boolean =
        !enabled || toolName in allowedTools || toolName.substringBefore(':') in allowedTools

    companion object {
        fun of(card: CharacterCard) = ResolvedCharacterCardToolAccess(
            card.id, card.toolAccessConfig.enabled, card.toolAccessConfig.allowedTools.toSet()
        )
    }
}
