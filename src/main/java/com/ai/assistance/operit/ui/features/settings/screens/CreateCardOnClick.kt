/*
 * Handles confirmation of the create dialog. It settles the card name, resets the dialog state at
 * once, then hands creation and the following refresh to a coroutine in the supplied scope. The
 * dialog therefore closes before any storage work finishes, and the rest continues in
 * RefreshCardsAfterCreate.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.CharacterCard
import com.ai.assistance.operit.data.preferences.CharacterCardManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CreateCardOnClick(
    private val scope: CoroutineScope,
    private val newCardName: MutableState<String>,
    private val context: Context,
    private val showCreateDialog: MutableState<Boolean>,
    private val characterCardManager: CharacterCardManager,
    private val allCharacterCards: MutableState<List<CharacterCard>>,
    private val activeCardId: MutableState<String>,
    private val activeCard: MutableState<CharacterCard>,
    private val editName: MutableState<String>,
    private val editDescription: MutableState<String>,
    private val editCharacterSetting: MutableState<String>,
    private val editOpeningStatement: MutableState<String>,
    private val editOtherContent: MutableState<String>,
    private val editAdvancedCustomPrompt: MutableState<String>,
    private val editMarks: MutableState<String>
) : () -> Unit {

    override fun invoke() {
        // A blank entry falls back to the default character name
        val trimmedName = newCardName.value.trim()
        // For example, "  Hero " becomes "Hero", while "   " trims to empty and takes the
        // new_character string instead.
        val cardName = if (trimmedName.isNotBlank()) {
            trimmedName
        } else {
            context.getString(R.string.new_character)
        }
        // The chosen name is already held in cardName, so clearing newCardName here leaves the
        // launched work unaffected and the next dialog opens empty.
        showCreateDialog.value = false
        newCardName.value = ""
        // launch returns at once, so invoke finishes before the card exists; creation and refresh
        // happen later in the coroutine.
        scope.launch {
            RefreshCardsAfterCreate(cardName, context, characterCardManager, scope, allCharacterCards, activeCardId, activeCard, editName, editDescription, editCharacterSetting, editOpeningStatement, editOtherContent, editAdvancedCustomPrompt, editMarks).run()
        }
    }
}
