package com.ai.assistance.operit.core.tools

import kotlinx.serialization.Serializable

/** A character card as the settings tools report it. */
@Serializable
data class CharacterCardResultItem(
        val id: String,
        val name: String,
        val description: String = ""
)
