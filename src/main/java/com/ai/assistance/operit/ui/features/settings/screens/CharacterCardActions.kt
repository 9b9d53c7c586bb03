/*
 * Helpers for the character card screen that move data between CharacterCardManager and the
 * screen's Compose states. refreshData loads all cards, then the active id from the first value of
 * the manager's active-id flow, then that card. It then copies the card's fields into the edit
 * states. The second overload reuses the first through temporary states and adds the voice text.
 * The other helpers set the active card, duplicate a card together with its AI avatar, and fill
 * the states that open the delete confirmation.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.sp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.CharacterCard
import com.ai.assistance.operit.data.model.PromptTag
import com.ai.assistance.operit.data.preferences.ActivePromptManager
import com.ai.assistance.operit.data.preferences.CharacterCardManager
import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** Reloads every card and the active one, and puts the active card's fields into the edit states. */
internal suspend fun refreshData(
    scope: CoroutineScope,
    characterCardManager: CharacterCardManager,
    allCharacterCards: MutableState<List<CharacterCard>>,
    activeCardId: MutableState<String>,
    activeCard: MutableState<CharacterCard>,
    editName: MutableState<String>,
    editDescription: MutableState<String>,
    editCharacterSetting: MutableState<String>,
    editOpeningStatement: MutableState<String>,
    editOtherContent: MutableState<String>,
    editAdvancedCustomPrompt: MutableState<String>,
    editMarks: MutableState<String>
) {
    allCharacterCards.value = characterCardManager.getAllCharacterCards()
    // first() takes one value from the flow and stops collecting, so each refresh reads the active
    // id once rather than following later changes.
    val id = characterCardManager.activeCharacterCardIdFlow.first()
    val card = characterCardManager.getCharacterCard(id)
    activeCardId.value = id
    activeCard.value = card
    // Every edit field is overwritten from the stored card, so unsaved text in these states is
    // replaced on each refresh.
    editName.value = card.name
    editDescription.value = card.description
    editCharacterSetting.value = card.characterSetting
    editOpeningStatement.value = card.openingStatement
    editOtherContent.value = card.otherContentChat
    editAdvancedCustomPrompt.value = card.advancedCustomPrompt
    editMarks.value = card.marks
}

/**
 * The form with split chat / voice texts and nullable active-card states. The stored active card is
 * the one the active prompt set ([activePromptManager] writes it there).
 */
@Suppress("UNUSED_PARAMETER")
internal suspend fun refreshData(
    scope: CoroutineScope,
    characterCardManager: CharacterCardManager,
    activePromptManager: ActivePromptManager,
    allCharacterCards: MutableState<List<CharacterCard>>,
    activeCardId: MutableState<String?>,
    activeCard: MutableState<CharacterCard?>,
    editName: MutableState<String>,
    editDescription: MutableState<String>,
    editCharacterSetting: MutableState<String>,
    editOpeningStatement: MutableState<String>,
    editOtherContentChat: MutableState<String>,
    editOtherContentVoice: MutableState<String>,
    editAdvancedCustomPrompt: MutableState<String>,
    editMarks: MutableState<String>
) {
    // Temporary non-null states let the non-null overload do all the loading; their starting
    // values are overwritten by the loaded id and card before being copied out.
    val id = mutableStateOf("")
    val card = mutableStateOf(CharacterCard(id = "", name = ""))
    // The chat text reaches editOtherContentChat through the first overload's editOtherContent
    // slot.
    refreshData(scope, characterCardManager, allCharacterCards, id, card, editName, editDescription, editCharacterSetting,
        editOpeningStatement, editOtherContentChat, editAdvancedCustomPrompt, editMarks)
    activeCardId.value = id.value
    activeCard.value = card.value
    // Only the voice text needs setting here, because the first overload has no voice field.
    editOtherContentVoice.value = card.value.otherContentVoice
}

/** Makes [card] the active prompt. */
internal suspend fun updateActivePrompt(characterCardManager: CharacterCardManager, card: CharacterCard) {
    characterCardManager.setActiveCharacterCard(card.id)
}

/** Stores a copy of the card (with its own AI avatar) under a new name; then shows the success note. */
internal fun duplicateCharacterCard(
    scope: CoroutineScope,
    context: Context,
    characterCardManager: CharacterCardManager,
    userPreferencesManager: UserPreferencesManager,
    showDuplicateSuccessMessage: MutableState<Boolean>,
    refreshTrigger: MutableState<Int>,
    card: CharacterCard
) {
    scope.launch {
        // The copy differs from the source card only in its name, built from the copy-name string
        // with the original name; the id it is stored under is the one createCharacterCard
        // returns.
        val copy = card.copy(name = context.getString(R.string.character_card_copy_name, card.name))
        val newId = characterCardManager.createCharacterCard(copy)
        // The avatar is copied only when the source card has one; a null first value skips the
        // save.
        userPreferencesManager.getAiAvatarForCharacterCardFlow(card.id).first()
            ?.let { userPreferencesManager.saveAiAvatarForCharacterCard(newId, it) }
        // The note flag is set and refreshTrigger bumped before the hide helper runs, so the note
        // is visible while the list reloads.
        showDuplicateSuccessMessage.value = true
        refreshTrigger.value++
        hideDuplicateSuccessMessageAfterDelay(showDuplicateSuccessMessage)
    }
}

/** Opens the delete confirmation for one card. */
internal fun showDeleteCharacterCardConfirm(
    deletingCharacterCardId: MutableState<String?>,
    deletingCharacterCardName: MutableState<String>,
    showDeleteCharacterCardConfirm: MutableState<Boolean>,
    id: String,
    name: String
) {
    // Id and name are filled before the flag, so when the dialog appears it reads the card it is
    // meant to delete.
    deletingCharacterCardId.value = id
    deletingCharacterCardName.value = name
    showDeleteCharacterCardConfirm.value = true
}

/** The small label of a tag chip. */
@Composable
internal fun TagChipLabel(tag: PromptTag) {
    Text(tag.name, fontSize = 10.sp, maxLines = 1)
}
