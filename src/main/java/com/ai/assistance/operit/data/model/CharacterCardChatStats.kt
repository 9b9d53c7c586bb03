package com.ai.assistance.operit.data.model

/** How many chats are bound to one character card name (null: bound to none). */
data class CharacterCardChatStats(
    val characterCardName: String?,
    val chatCount: Int
)
