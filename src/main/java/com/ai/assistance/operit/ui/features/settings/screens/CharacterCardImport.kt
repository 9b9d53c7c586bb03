/*
 * Reads a user-picked document as UTF-8 text, passes it to the character card manager for import,
 * and reports the outcome through two shared mutable states that the settings UI observes. The
 * state is set to IMPORTING first and always ends as IMPORTED or FAILED, with the message set to a
 * localized summary or failure reason. As a suspend function it must be called from a coroutine,
 * and the blocking read runs on whatever dispatcher that coroutine uses.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.preferences.CharacterCardManager
import com.ai.assistance.operit.ui.features.settings.components.CharacterCardOperation
import java.io.BufferedReader
import java.io.InputStreamReader

internal suspend fun importCharacterCards(
    context: Context,
    uri: Uri,
    characterCardManager: CharacterCardManager,
    characterCardOperationState: MutableState<CharacterCardOperation>,
    characterCardOperationMessage: MutableState<String>
) {
    // The message is cleared together with the state change so a result text from an earlier
    // import is not shown while this one runs.
    characterCardOperationState.value = CharacterCardOperation.IMPORTING
    characterCardOperationMessage.value = ""

    try {
        // openInputStream can return null, which leaves content null and is handled just below;
        // use closes the reader, and with it the stream, even if readText throws.
        val content = context.contentResolver.openInputStream(uri)?.let { inputStream ->
            BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8)).use { it.readText() }
        }

        if (content == null) {
            characterCardOperationState.value = CharacterCardOperation.FAILED
            characterCardOperationMessage.value = context.getString(
                R.string.backup_import_failed_unreadable_file
            )
            return
        }

        val result = characterCardManager.importAllCharacterCardsFromBackupContent(content)

        // Success is judged only by total being above zero, so a readable file that yields no
        // cards is still reported as FAILED; with skipped = 2 the skipped text is formatted and
        // passed as the fourth argument, with skipped = 0 an empty string is passed instead.
        if (result.total > 0) {
            characterCardOperationState.value = CharacterCardOperation.IMPORTED
            val skippedMsg = if (result.skipped > 0) {
                context.getString(
                    R.string.backup_character_cards_import_result_skipped,
                    result.skipped
                )
            } else {
                ""
            }
            characterCardOperationMessage.value = context.getString(
                R.string.backup_character_cards_import_result_success,
                result.new,
                result.updated,
                skippedMsg
            )
        } else {
            characterCardOperationState.value = CharacterCardOperation.FAILED
            characterCardOperationMessage.value = context.getString(
                R.string.backup_character_cards_import_result_failed
            )
        }
    } catch (exception: Exception) {
        // Any exception from opening, reading or importing ends here, so the state never stays at
        // IMPORTING; toString is the fallback when the exception has no localized message.
        exception.printStackTrace()
        characterCardOperationState.value = CharacterCardOperation.FAILED
        characterCardOperationMessage.value = context.getString(
            R.string.backup_import_failed_with_reason,
            exception.localizedMessage ?: exception.toString()
        )
    }
}
