/*
 * Runs the storage part of card creation and then the screen refresh, in that order.
 * CreateCardWork executes on the IO dispatcher. Only after it returns is refreshData called with
 * the manager and every state holder, so the refresh comes after the new card has been created and
 * activated.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.model.CharacterCard
import com.ai.assistance.operit.data.preferences.CharacterCardManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RefreshCardsAfterCreate(
    private val name: String,
    private val context: Context,
    private val characterCardManager: CharacterCardManager,
    private val scope: CoroutineScope,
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

    suspend fun run() {
        // withContext suspends until creation finishes and keeps the storage calls off the
        // caller's dispatcher.
        withContext(Dispatchers.IO) {
            CreateCardWork(name, context, characterCardManager).run()
        }
        // This runs back on the coroutine's original dispatcher rather than IO. It is skipped if
        // creation throws, since withContext rethrows the error.
        refreshData(scope, characterCardManager, allCharacterCards, activeCardId, activeCard, editName, editDescription, editCharacterSetting, editOpeningStatement, editOtherContent, editAdvancedCustomPrompt, editMarks)
    }
}
