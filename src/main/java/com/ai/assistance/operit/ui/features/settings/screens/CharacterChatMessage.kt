package com.ai.assistance.operit.ui.features.settings.screens

/** A chat message with its sender role, editable content and creation time. */
internal data class CharacterChatMessage(
    val role: String,
    var content: String,
    val timestamp: Long = System.currentTimeMillis()
)
