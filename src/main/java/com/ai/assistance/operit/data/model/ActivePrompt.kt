package com.ai.assistance.operit.data.model

/** What the chat currently uses as its prompt: one character card or one character group. */
sealed class ActivePrompt {
    abstract val id: String

    data class CharacterCard(override val id: String) : ActivePrompt()

    data class CharacterGroup(override val id: String) : ActivePrompt()
}
