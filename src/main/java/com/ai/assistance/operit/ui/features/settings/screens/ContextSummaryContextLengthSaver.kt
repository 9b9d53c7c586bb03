/*
 * Checks that two text inputs are positive numbers and saves them as the context length and max
 * context length of one model config. The check runs against the config held in latestConfig.
 * Problems go to onContextErrorChange, which gets null after a save or after finding nothing
 * changed. A failed save reports the exception message or a fallback text.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.State
import com.ai.assistance.operit.data.model.ModelConfigData
import com.ai.assistance.operit.data.preferences.ModelConfigManager

private class ContextSummaryContextLengthSaver(
    private val onContextErrorChange: (String?) -> Unit,
    private val errorValidContextLength: String,
    private val errorValidMaxContextLength: String,
    private val configId: String,
    private val modelConfigManager: ModelConfigManager,
    private val errorSaveFailed: String,
    private val latestConfig: State<ModelConfigData?>
) {
    /**
     * The first value is the context length text and the second is the max context length text;
     * context length is checked first, so when both are invalid only its error is shown.
     */
    suspend operator fun invoke(contextValues: Pair<String, String>) {
        val newContextLength = contextValues.first.toFloatOrNull()
        val newMaxContextLength = contextValues.second.toFloatOrNull()

        if (newContextLength == null || newContextLength <= 0f) {
            onContextErrorChange(errorValidContextLength)
            return
        }
        if (newMaxContextLength == null || newMaxContextLength <= 0f) {
            onContextErrorChange(errorValidMaxContextLength)
            return
        }

        val currentConfig = latestConfig.value
        // Returns silently, leaving any error as it is, when there is no config or the loaded
        // config has a different id.
        if (currentConfig == null || currentConfig.id != configId) {
            return
        }
        // Compares the parsed floats, so re-entering "8" where 8.0 is stored clears the error
        // without a write.
        if (currentConfig.contextLength == newContextLength &&
            currentConfig.maxContextLength == newMaxContextLength
        ) {
            onContextErrorChange(null)
            return
        }

        try {
            // Passes the stored enableMaxContextMode through unchanged, so only the two lengths
            // change.
            modelConfigManager.updateContextSettings(
                currentConfig.id,
                newContextLength,
                newMaxContextLength,
                currentConfig.enableMaxContextMode
            )
            onContextErrorChange(null)
        } catch (e: Exception) {
            onContextErrorChange(e.message ?: errorSaveFailed)
        }
    }
}
