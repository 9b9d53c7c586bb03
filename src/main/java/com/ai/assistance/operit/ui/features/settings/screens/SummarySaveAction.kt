/*
 * Validates the summary settings held in shared Compose state and saves them through
 * ModelConfigManager, writing any failure text to a shared error state. It reads the fields from
 * the state delegates and compares them with the latest stored config, so it saves only when
 * something differs. When summary is switched off, the stored thresholds are written back as they
 * are.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.ai.assistance.operit.data.model.ModelConfigData
import com.ai.assistance.operit.data.preferences.ModelConfigManager

internal class SummarySaveAction(
        private val configManager: ModelConfigManager,
        private val errorSaveFailed: String,
        private val errorSummaryThresholdRange: String,
        private val errorValidMessageCount: String,
        private val latestConfigDelegate: State<ModelConfigData>,
        private val enableSummaryDelegate: MutableState<Boolean>,
        private val summaryErrorDelegate: MutableState<String?>,
        private val summaryTokenThresholdInputDelegate: MutableState<String>,
        private val summaryMessageCountThresholdInputDelegate: MutableState<String>,
        private val enableSummaryByMessageCountDelegate: MutableState<Boolean>
) : suspend (List<Any>) -> Unit {
    override suspend fun invoke(input: List<Any>) {
        // Read once, so every comparison below uses the same config snapshot.
        val latestConfig = latestConfigDelegate.value

        // Summary switched off: only persist the disabled flag, keep the stored thresholds
        if (!enableSummaryDelegate.value) {
            // Storage already says disabled, so there is nothing to write.
            if (!latestConfig.enableSummary)
                    return
            try {
                configManager.updateSummarySettings(
                        latestConfig.id,
                        false,
                        latestConfig.summaryTokenThreshold,
                        latestConfig.enableSummaryByMessageCount,
                        latestConfig.summaryMessageCountThreshold
                )
                summaryErrorDelegate.value = null
            } catch (e: Exception) {
                summaryErrorDelegate.value = e.message ?: errorSaveFailed
            }
            return
        }

        val newTokenThreshold = summaryTokenThresholdInputDelegate.value.toFloatOrNull()
        val newMessageCountThreshold =
                summaryMessageCountThresholdInputDelegate.value.toIntOrNull()

        // The threshold must lie strictly between 0 and 1. For example, 0.7 passes, while 0, 1.0
        // and 1.5 all set the range error.
        if (newTokenThreshold == null || newTokenThreshold <= 0.0f || newTokenThreshold >= 1.0f) {
            summaryErrorDelegate.value = errorSummaryThresholdRange
            return
        }

        // The message count is validated only when count-based summary is on. When it is off, any
        // text is accepted, even text that cannot be parsed.
        if (enableSummaryByMessageCountDelegate.value &&
                        (newMessageCountThreshold == null || newMessageCountThreshold <= 0)
        ) {
            summaryErrorDelegate.value = errorValidMessageCount
            return
        }

        // When count-based summary is off, the stored threshold is kept, so a typed value is
        // dropped rather than saved.
        val finalMessageCountThreshold =
                if (enableSummaryByMessageCountDelegate.value)
                        newMessageCountThreshold ?: latestConfig.summaryMessageCountThreshold
                else latestConfig.summaryMessageCountThreshold

        // Example: a stored threshold of 0.5 and a field reading "0.50" parse to equal floats, so
        // no save happens and only the error is cleared.
        if (latestConfig.enableSummary == enableSummaryDelegate.value &&
                        latestConfig.summaryTokenThreshold == newTokenThreshold &&
                        latestConfig.enableSummaryByMessageCount ==
                                enableSummaryByMessageCountDelegate.value &&
                        latestConfig.summaryMessageCountThreshold == finalMessageCountThreshold
        ) {
            summaryErrorDelegate.value = null
            return
        }

        try {
            // Saves the threshold parsed from the field, together with the resolved message count
            // and the current switch states.
            configManager.updateSummarySettings(
                    latestConfig.id,
                    enableSummaryDelegate.value,
                    newTokenThreshold,
                    enableSummaryByMessageCountDelegate.value,
                    finalMessageCountThreshold
            )
            summaryErrorDelegate.value = null
        } catch (e: Exception) {
            // Catching here makes a failed save appear as error text instead of propagating out of
            // the suspend call.
            summaryErrorDelegate.value = e.message ?: errorSaveFailed
        }
    }
}
