/*
 * Imports model configurations from a content URI in the same way as character cards, updating a
 * MutableState status and message for the UI. Unlike the card import, it never clears the message
 * at the start. It also reports IMPORTED for any result that does not throw, whatever the counts
 * are.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import com.ai.assistance.operit.ui.features.settings.components.ModelConfigOperation

import kotlin.io.readText
import kotlin.io.use

private suspend fun importModelConfigs(
    context: Context,
    uri: Uri,
    manager: ModelConfigManager,
    operationState: MutableState<ModelConfigOperation>,
    operationMessage: MutableState<String>
) {
    operationState.value = ModelConfigOperation.IMPORTING
    // The message is not reset here, so an earlier message stays visible while the state is
    // IMPORTING.
    try {
        val content =
            context.contentResolver.openInputStream(uri)?.bufferedReader()?.use { it.readText() }
                ?: run {
                    operationState.value = ModelConfigOperation.FAILED
                    operationMessage.value =
                        context.getString(R.string.backup_import_failed_unreadable_file)
                    return
                }

        // Destructuring takes the components in order as imported, updated and skipped; for
        // example, (3, 1, 0) gives a success message with 3 and 1 and an empty skipped part.
        val (imported, updated, skipped) = manager.importConfigs(content)

        // Counts are not checked, so importing zero configs still reports IMPORTED.
        operationState.value = ModelConfigOperation.IMPORTED
        val skippedInfo =
            if (skipped > 0)
                context.getString(R.string.backup_model_config_import_result_skipped, skipped)
            else ""

        operationMessage.value =
            context.getString(
                R.string.backup_model_config_import_result_success,
                imported,
                updated,
                skippedInfo
            )
    } catch (e: Exception) {
        e.printStackTrace()
        operationState.value = ModelConfigOperation.FAILED
        operationMessage.value =
            context.getString(
                R.string.backup_import_failed_with_reason,
                e.localizedMessage ?: e.toString()
            )
    }
}
