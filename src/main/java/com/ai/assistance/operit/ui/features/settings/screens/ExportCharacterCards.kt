/*
 * Runs a character-card backup export and reports progress and outcome through the caller's
 * Compose state. The state moves to EXPORTING, then either to EXPORTED with a success message or
 * to FAILED with a reason.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.preferences.CharacterCardManager
import com.ai.assistance.operit.ui.features.settings.components.CharacterCardOperation

suspend fun exportCharacterCards(
    characterCardManager: CharacterCardManager,
    context: Context,
    characterCardOperationState: MutableState<CharacterCardOperation>,
    characterCardOperationMessage: MutableState<String>,
    totalCharacterCardCount: MutableState<Int>
) {
    characterCardOperationState.value = CharacterCardOperation.EXPORTING
    // Cleared so that a message from an earlier run does not show while this export is running.
    characterCardOperationMessage.value = ""

    try {
        val exportedPath = characterCardManager.exportAllCharacterCardsToBackupFile()
        // A null path is reported as a failure to create the file, kept apart from the exception
        // case below.
        if (exportedPath != null) {
            characterCardOperationState.value = CharacterCardOperation.EXPORTED
            // The count comes from totalCharacterCardCount as the caller last set it, not from
            // this export, so a stale value shows up here unchanged.
            characterCardOperationMessage.value =
                context.getString(
                    R.string.backup_character_cards_export_result_success,
                    totalCharacterCardCount.value,
                    exportedPath
                )
        } else {
            characterCardOperationState.value = CharacterCardOperation.FAILED
            characterCardOperationMessage.value =
                context.getString(R.string.backup_export_failed_create_file)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        characterCardOperationState.value = CharacterCardOperation.FAILED
        // localizedMessage can be null, so the exception's toString supplies the reason instead.
        characterCardOperationMessage.value =
            context.getString(R.string.backup_export_failed_with_reason, e.localizedMessage ?: e.toString())
    }
}
