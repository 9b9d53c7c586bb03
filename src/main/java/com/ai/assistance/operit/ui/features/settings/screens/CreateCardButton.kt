/*
 * Renders the confirm button of the create dialog. Each click builds a fresh CreateCardOnClick
 * from the same state holders and invokes it. That handler closes the dialog and launches card
 * creation in the given scope. The label comes from CreateButtonText. The class keeps no state of
 * its own, only references to holders owned by the caller.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.model.CharacterCard
import com.ai.assistance.operit.data.preferences.CharacterCardManager
import kotlinx.coroutines.CoroutineScope

internal class CreateCardButton(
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
) {

    @Composable
    fun Content() {
        TextButton(
            onClick = { CreateCardOnClick(scope, newCardName, context, showCreateDialog, characterCardManager, allCharacterCards, activeCardId, activeCard, editName, editDescription, editCharacterSetting, editOpeningStatement, editOtherContent, editAdvancedCustomPrompt, editMarks).invoke() }
        ) {
            // with puts the instance in scope so its RowScope extension Content can run inside
            // TextButton's row content.
            with(CreateButtonText(context)) {
                Content()
            }
        }
    }
}
