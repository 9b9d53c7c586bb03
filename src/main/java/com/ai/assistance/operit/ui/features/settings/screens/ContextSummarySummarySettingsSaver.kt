/*
 * Validates and saves the summary settings of one config from a positional list: enable flag,
 * token threshold text, count-mode flag, message count text. Turning summaries off writes only the
 * enable flag. Turning them on parses and range-checks the inputs, skips the write if nothing
 * changed, and otherwise calls updateSummarySettings. Errors go to onSummaryErrorChange, which
 * gets null after a save or a no-op.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.State
import com.ai.assistance.operit.data.model.ModelConfigData
import com.ai.assistance.operit.data.preferences.ModelConfigManager

private class ContextSummarySummarySettingsSaver(
    private val configId: String,
    private val modelConfigManager: ModelConfigManager,
    private val onSummaryErrorChange: (String?) -> Unit,
    private val errorSaveFailed: String,
    private val errorSummaryThresholdRange: String,
    private val errorValidMessageCount: String,
    private val latestConfig: State<ModelConfigData?>
) {
    /**
     * values needs at least four entries in this order and of these types; a wrong type throws
     * ClassCastException outside any try block.
     */
    suspend operator fun invoke(values: List<Any?>) {
        val currentConfig = latestConfig.value ?: return
        if (currentConfig.id != configId) {
            return
        }

        val enable = values[0] as Boolean
        val thresholdStr = values[1] as String
        val enableByCountVal = values[2] as Boolean
        val messageCountStr = values[3] as String

        // When disabling, the stored threshold and count are kept and the text fields are not
        // validated, so invalid text never blocks turning summaries off.
        if (!enable) {
            if (!currentConfig.enableSummary) return
            try {
                modelConfigManager.updateSummarySettings(
                    currentConfig.id,
                    false,
                    currentConfig.summaryTokenThreshold,
                    currentConfig.enableSummaryByMessageCount,
                    currentConfig.summaryMessageCountThreshold
                )
                onSummaryErrorChange(null)
            } catch (e: Exception) {
                onSummaryErrorChange(e.message ?: errorSaveFailed)
            }
            return
        }

        val newThreshold = thresholdStr.toFloatOrNull()
        val newMessageCount = messageCountStr.toIntOrNull()

        // The threshold must lie strictly between 0 and 1: 0.5 passes, while 0 and 1 fail.
        if (newThreshold == null || newThreshold <= 0f || newThreshold >= 1.0f) {
            onSummaryErrorChange(errorSummaryThresholdRange)
            return
        }
        if (enableByCountVal && (newMessageCount == null || newMessageCount <= 0)) {
            onSummaryErrorChange(errorValidMessageCount)
            return
        }

        // With count mode off the stored count is kept, so a bad count string is ignored; with it
        // on, the check above guarantees newMessageCount is non-null.
        val countToSave = if (enableByCountVal) {
            newMessageCount ?: currentConfig.summaryMessageCountThreshold
        } else {
            currentConfig.summaryMessageCountThreshold
        }
        if (currentConfig.enableSummary == enable &&
            currentConfig.summaryTokenThreshold == newThreshold &&
            currentConfig.enableSummaryByMessageCount == enableByCountVal &&
            currentConfig.summaryMessageCountThreshold == countToSave
        ) {
            onSummaryErrorChange(null)
            return
        }

        try {
            modelConfigManager.updateSummarySettings(
                currentConfig.id,
                enable,
                newThreshold,
                enableByCountVal,
                countToSave
            )
            onSummaryErrorChange(null)
        } catch (e: Exception) {
            onSummaryErrorChange(e.message ?: errorSaveFailed)
        }
    }
}
