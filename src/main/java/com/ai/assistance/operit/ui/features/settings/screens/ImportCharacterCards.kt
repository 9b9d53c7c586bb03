/*
 * Reads the whole file behind a content URI as text and passes it to CharacterCardManager's backup
 * import. It reports progress and outcome through two MutableState holders that Compose UI can
 * observe. The state is set to IMPORTING first, then ends as either IMPORTED or FAILED, and the
 * message is filled in to match.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.preferences.CharacterCardManager
import com.ai.assistance.operit.ui.features.settings.components.CharacterCardOperation

import kotlin.io.readText
import kotlin.io.use

private suspend fun importCharacterCards(
    context: Context,
    uri: Uri,
    manager: CharacterCardManager,
    operationState: MutableState<CharacterCardOperation>,
    operationMessage: MutableState<String>
) {
    operationState.value = CharacterCardOperation.IMPORTING
    // Clears any message from an earlier run so it is not shown while this import is in progress.
    operationMessage.value = ""

    try {
        val content =
            context.contentResolver.openInputStream(uri)?.bufferedReader()?.use { it.readText() }
                ?: run {
                    operationState.value = CharacterCardOperation.FAILED
                    operationMessage.value =
                        context.getString(R.string.backup_import_failed_unreadable_file)
                    return
                }

        val result = manager.importAllCharacterCardsFromBackupContent(content)

        // A result whose total is 0 counts as a failure even though no exception was thrown.
        if (result.total > 0) {
            operationState.value = CharacterCardOperation.IMPORTED
            // When nothing was skipped, an empty string is passed as the success text's last
            // argument, so the skipped clause drops out.
            val skippedInfo =
                if (result.skipped > 0)
                    context.getString(
                        R.string.backup_character_cards_import_result_skipped,
                        result.skipped
                    )
                else ""

            operationMessage.value =
                context.getString(
                    R.string.backup_character_cards_import_result_success,
                    result.new,
                    result.updated,
                    skippedInfo
                )
        } else {
            operationState.value = CharacterCardOperation.FAILED
            operationMessage.value =
                context.getString(R.string.backup_character_cards_import_result_failed)
        }
    } catch (e: Exception) {
        // Catches failures from both reading the stream and parsing the content, showing
        // localizedMessage or, if that is null, toString.
        e.printStackTrace()
        operationState.value = CharacterCardOperation.FAILED
        operationMessage.value =
            context.getString(
                R.string.backup_import_failed_with_reason,
                e.localizedMessage ?: e.toString()
            )
    }
}
