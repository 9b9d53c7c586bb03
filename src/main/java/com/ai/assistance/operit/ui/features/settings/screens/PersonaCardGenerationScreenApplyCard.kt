/*
 * Copies a loaded character card and its saved chat history into Compose state holders so the
 * generation screen can show and edit them. The card fills the active-card state and each edit
 * field, or every field is blanked when there is no card. The chat list is then rebuilt from the
 * saved history, or seeded with one assistant welcome message when that history is empty. The
 * parameter types match the Pair returned by CharacterCardsReviewLoadCard.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.CharacterCard
import com.ai.assistance.operit.data.preferences.PersonaCardChatHistoryManager

internal fun CharacterCardsReviewApplyCard(
    cardResult: CharacterCard?,
    chatMessages: androidx.compose.runtime.snapshots.SnapshotStateList<CharacterChatMessage>,
    savedHistory: List<PersonaCardChatHistoryManager.ChatMessage>,
    context: android.content.Context,
    activeCardState: androidx.compose.runtime.MutableState<CharacterCard?>,
    editNameState: androidx.compose.runtime.MutableState<String>,
    editDescriptionState: androidx.compose.runtime.MutableState<String>,
    editCharacterSettingState: androidx.compose.runtime.MutableState<String>,
    editOpeningStatementState: androidx.compose.runtime.MutableState<String>,
    editOtherContentState: androidx.compose.runtime.MutableState<String>,
    editAdvancedCustomPromptState: androidx.compose.runtime.MutableState<String>,
    editMarksState: androidx.compose.runtime.MutableState<String>
) {
    // Set unconditionally, so a null result also clears the active card.
    activeCardState.value = cardResult

    if (cardResult != null) {
        editNameState.value = cardResult.name
        editDescriptionState.value = cardResult.description
        editCharacterSettingState.value = cardResult.characterSetting
        editOpeningStatementState.value = cardResult.openingStatement
        editOtherContentState.value = cardResult.otherContentChat
        editAdvancedCustomPromptState.value = cardResult.advancedCustomPrompt
        editMarksState.value = cardResult.marks
    } else {
        // Blank every field so text from a previously shown card does not linger in the editors.
        editNameState.value = ""
        editDescriptionState.value = ""
        editCharacterSettingState.value = ""
        editOpeningStatementState.value = ""
        editOtherContentState.value = ""
        editAdvancedCustomPromptState.value = ""
        editMarksState.value = ""
    }

    // Cleared first so that repeated calls replace the conversation instead of appending to it.
    chatMessages.clear()
    if (savedHistory.isNotEmpty()) {
        savedHistory.forEach { savedHistoryItem ->
            chatMessages.add(
                CharacterChatMessage(
                    role = savedHistoryItem.role,
                    content = savedHistoryItem.content,
                    timestamp = savedHistoryItem.timestamp
                )
            )
        }
    } else {
        // If no card was loaded, the welcome message names the localized new-character string
        // instead.
        val characterName = cardResult?.name ?: context.getString(R.string.new_character)
        val welcomeMessage = context.getString(R.string.persona_generation_welcome, characterName)
        chatMessages.add(
            CharacterChatMessage(
                role = "assistant",
                content = welcomeMessage
            )
        )
    }
}
