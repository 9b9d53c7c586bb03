/*
 * Renders the character-card backup card in a lazy list, passing it the card count, operation
 * state and message read from shared MutableState holders that other code can also change. Export
 * runs in the given coroutine scope. It marks the operation EXPORTING and clears the old message,
 * asks the manager for a backup file, then sets EXPORTED with a success message or FAILED with an
 * error message. Import only opens the system document picker, and the chosen file goes to whoever
 * registered the launcher's result callback.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import android.content.Intent

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.preferences.CharacterCardManager
import com.ai.assistance.operit.ui.features.settings.components.CharacterCardManagementCard
import com.ai.assistance.operit.ui.features.settings.components.CharacterCardOperation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CharacterCardManagementItem(
    private val totalCharacterCardCount: MutableState<Int>,
    private val characterCardOperationState: MutableState<CharacterCardOperation>,
    private val characterCardOperationMessage: MutableState<String>,
    private val scope: CoroutineScope,
    private val characterCardManager: CharacterCardManager,
    private val context: Context,
    private val characterCardFilePickerLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>
) {
    @Composable
    fun LazyItemScope.invoke() {
        CharacterCardManagementCard(
            totalCharacterCardCount = getTotalCharacterCardCount(totalCharacterCardCount),
            operationState = getCharacterCardOperation(characterCardOperationState),
            operationMessage = getCharacterCardOperationMessage(characterCardOperationMessage),
            onExportAll = {
                scope.launch {
                    // The state is set before the export call, so the card can show progress while
                    // the export runs.
                    setCharacterCardOperation(characterCardOperationState, CharacterCardOperation.EXPORTING)
                    // The message is cleared so text from an earlier run does not stay on screen
                    // next to the new EXPORTING state.
                    setCharacterCardOperationMessage(characterCardOperationMessage, "")
                    try {
                        // A null return is reported as a file-creation failure, which is kept
                        // apart from the exception path below.
                        val backupFile = characterCardManager.exportAllCharacterCardsToBackupFile()
                        if (backupFile != null) {
                            setCharacterCardOperation(characterCardOperationState, CharacterCardOperation.EXPORTED)
                            // The count is read from the shared state when the export finishes,
                            // not taken from the export result. If that state is stale, the
                            // message shows the stale number.
                            val cardCount = getTotalCharacterCardCount(totalCharacterCardCount)
                            val message = context.getString(
                                R.string.backup_character_cards_export_result_success,
                                cardCount,
                                backupFile
                            )
                            setCharacterCardOperationMessage(characterCardOperationMessage, message)
                        } else {
                            setCharacterCardOperation(characterCardOperationState, CharacterCardOperation.FAILED)
                            val message = context.getString(
                                R.string.backup_export_failed_create_file
                            )
                            setCharacterCardOperationMessage(characterCardOperationMessage, message)
                        }
                    } catch (e: Exception) {
                        // Any Exception lands here, not just I/O errors. The reason shown falls
                        // back to toString() when localizedMessage is null.
                        e.printStackTrace()
                        setCharacterCardOperation(characterCardOperationState, CharacterCardOperation.FAILED)
                        val message = context.getString(
                            R.string.backup_export_failed_with_reason,
                            e.localizedMessage ?: e.toString()
                        )
                        setCharacterCardOperationMessage(characterCardOperationMessage, message)
                    }
                }
            },
            onImportClick = {
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                    // CATEGORY_OPENABLE limits the picker to documents whose content can be opened
                    // as a stream.
                    addCategory(Intent.CATEGORY_OPENABLE)
                    // The MIME filter limits the picker to JSON documents.
                    type = "application/json"
                }
                characterCardFilePickerLauncher.launch(intent)
            }
        )
    }
}
