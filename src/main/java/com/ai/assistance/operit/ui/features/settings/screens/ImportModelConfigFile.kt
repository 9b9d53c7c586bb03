/*
 * Imports model configs from a user-picked document by reading it as UTF-8 text and passing it to
 * ModelConfigManager.importConfigs. The outcome goes into two Compose states the screen observes:
 * the operation state moves from IMPORTING to IMPORTED or FAILED, and the message state holds the
 * matching localized text.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import com.ai.assistance.operit.ui.features.settings.components.ModelConfigOperation

import kotlin.text.Charsets

/**
 * Reads the picked file as UTF-8 text and imports it as model configs,
 * reporting progress and the result through the given states.
 */
internal suspend fun importModelConfigFile(
        context: Context,
        uri: Uri,
        modelConfigManager: ModelConfigManager,
        modelConfigOperationState: MutableState<ModelConfigOperation>,
        modelConfigOperationMessage: MutableState<String>
) {
    // Set before any I/O so progress shows while reading and importing; the branches below replace
    // it with IMPORTED or FAILED.
    modelConfigOperationState.value = ModelConfigOperation.IMPORTING

    try {
        // use closes the reader even if readText throws; a null stream from the resolver falls
        // through to the run block.
        val jsonContent =
                context.contentResolver
                        .openInputStream(uri)
                        ?.bufferedReader(Charsets.UTF_8)
                        ?.use { it.readText() }
                        ?: run {
                            modelConfigOperationState.value = ModelConfigOperation.FAILED
                            modelConfigOperationMessage.value =
                                    context.getString(
                                            R.string.backup_import_failed_unreadable_file
                                    )
                            // Because run is inline, this returns from importModelConfigFile
                            // itself, so no import is attempted.
                            return
                        }

        // Triple of (imported configs, imported mappings, skipped)
        val (importedConfigs, importedMappings, skippedCount) =
                modelConfigManager.importConfigs(jsonContent)
        modelConfigOperationState.value = ModelConfigOperation.IMPORTED
        // With zero skipped the tail is empty and the text ends after the mapping count; with 3
        // skipped, the formatted skipped sentence becomes the third format argument.
        val skippedTail =
                if (skippedCount > 0) {
                    context.getString(
                            R.string.backup_model_config_import_result_skipped,
                            skippedCount
                    )
                } else {
                    ""
                }
        modelConfigOperationMessage.value =
                context.getString(
                        R.string.backup_model_config_import_result_success,
                        importedConfigs,
                        importedMappings,
                        skippedTail
                )
    } catch (e: Exception) {
        e.printStackTrace()
        // Opening, reading and import errors all land here; toString stands in when
        // localizedMessage is null.
        modelConfigOperationState.value = ModelConfigOperation.FAILED
        modelConfigOperationMessage.value =
                context.getString(
                        R.string.backup_import_failed_with_reason,
                        e.localizedMessage ?: e.toString()
                )
    }
}
