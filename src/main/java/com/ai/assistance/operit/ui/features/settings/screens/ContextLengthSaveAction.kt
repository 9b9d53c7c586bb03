/*
 * Validates the two context-length strings and saves them through ModelConfigManager, reporting
 * the outcome in a shared error state. Each path (invalid input, unchanged values, a successful
 * save or a thrown exception) ends by setting or clearing that error.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.ai.assistance.operit.data.model.ModelConfigData
import com.ai.assistance.operit.data.preferences.ModelConfigManager

internal class ContextLengthSaveAction(
        private val errorValidContextLength: String,
        private val errorValidMaxContextLength: String,
        private val configManager: ModelConfigManager,
        private val errorSaveFailed: String,
        private val contextErrorDelegate: MutableState<String?>,
        private val latestConfigDelegate: State<ModelConfigData>
) : suspend (Pair<String, String>) -> Unit {
    override suspend fun invoke(input: Pair<String, String>) {
        val (contextInput, maxContextInput) = input
        // toFloatOrNull yields null for non-numeric text such as "abc", so the null checks below
        // reject it.
        val newContextLength = contextInput.toFloatOrNull()
        val newMaxContextLength = maxContextInput.toFloatOrNull()

        // Context length is checked first, so when both fields are invalid only its message is
        // shown.
        if (newContextLength == null || newContextLength <= 0) {
            contextErrorDelegate.value = errorValidContextLength
            return
        }
        if (newMaxContextLength == null || newMaxContextLength <= 0) {
            contextErrorDelegate.value = errorValidMaxContextLength
            return
        }

        val latestConfig = latestConfigDelegate.value
        // Nothing changed: just clear any previous error
        if (latestConfig.contextLength == newContextLength &&
                        latestConfig.maxContextLength == newMaxContextLength
        ) {
            contextErrorDelegate.value = null
            return
        }

        try {
            // enableMaxContextMode is passed through from the stored config, so only the two
            // lengths come from user input.
            configManager.updateContextSettings(
                    latestConfig.id,
                    newContextLength,
                    newMaxContextLength,
                    latestConfig.enableMaxContextMode
            )
            contextErrorDelegate.value = null
        } catch (e: Exception) {
            // The exception's own message takes priority, and the supplied fallback text is used
            // only when that message is null.
            contextErrorDelegate.value = e.message ?: errorSaveFailed
        }
    }
}
