package com.ai.assistance.operit.data.model

import kotlinx.serialization.Serializable

/** Which tools a character card may use; disabled = no restriction beyond the app's own. */
@Serializable
data class CharacterCardToolAccessConfig(
    val enabled: Boolean = false,
    val allowedTools: List<String> = emptyList()
)

/** How a card picks its chat model: follow the global setting or a fixed config. */
object CharacterCardChatModelBindingMode {
    const val FOLLOW_GLOBAL = "FOLLOW_GLOBAL"
    const val FIXED_CONFIG = "FIXED_CONFIG"

    fun normalize(mode: String): String = if (mode == FIXED_CONFIG) FIXED_CONFIG else FOLLOW_GLOBAL
}

/** How a card picks its memory profile: follow the active one or a fixed one. */
object CharacterCardMemoryProfileBindingMode {
    const val FOLLOW_GLOBAL = "follow_global"
    const val FIXED = "fixed"

    fun normalize(mode: String): String = if (mode == FIXED) FIXED else FOLLOW_GLOBAL
}

/** A character (persona) card: prompt parts, bindings and tool access. */
@Serializable
data class CharacterCard(
    val id: String,
    val name: String,
    val description: String = "",
    val characterSetting: String = "",
    val openingStatement: String = "",
    val otherContentChat: String = "",
    val otherContentVoice: String = "",
    val attachedTagIds: List<String> = emptyList(),
    val advancedCustomPrompt: String = "",
    val marks: String = "",
    val chatModelBindingMode: String = CharacterCardChatModelBindingMode.FOLLOW_GLOBAL,
    val chatModelConfigId: String? = null,
    val chatModelIndex: Int = 0,
    val memoryProfileBindingMode: String = CharacterCardMemoryProfileBindingMode.FOLLOW_GLOBAL,
    val memoryProfileId: String? = null,
    val toolAccessConfig: CharacterCardToolAccessConfig = CharacterCardToolAccessConfig(),
    val isDefault: Boolean = false,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
)

/** One member of a character group, in speaking order. */
@Serializable
data class GroupMemberConfig(
    val characterCardId: String,
    val orderIndex: Int = 0
)

/** A group chat of several character cards. */
@Serializable
data class CharacterGroupCard(
    val id: String,
    val name: String,
    val description: String = "",
    val members: List<GroupMemberConfig> = emptyList(),
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
)
