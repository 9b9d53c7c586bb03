/*
 * Saves the custom summary rules text for one config when it differs from the stored rules. Every
 * other summary field is taken from the latest config, so only the rules change. Success clears
 * the error through onSummaryErrorChange, and a failure reports the exception message or a
 * fallback text.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.State
import com.ai.assistance.operit.data.model.ModelConfigData
import com.ai.assistance.operit.data.preferences.ModelConfigManager

internal class ContextSummaryCustomRulesSaver(
    private val configId: String,
    private val modelConfigManager: ModelConfigManager,
    private val onSummaryErrorChange: (String?) -> Unit,
    private val errorSaveFailed: String,
    private val latestConfig: State<ModelConfigData?>
) {
    suspend operator fun invoke(rules: String) {
        val currentConfig = latestConfig.value ?: return
        if (currentConfig.id != configId) return

        // Unchanged text returns without clearing an existing error, unlike the save paths below.
        if (currentConfig.summaryCustomRules == rules) {
            return
        }

        try {
            modelConfigManager.updateSummarySettings(
                currentConfig.id,
                currentConfig.enableSummary,
                currentConfig.summaryTokenThreshold,
                currentConfig.enableSummaryByMessageCount,
                currentConfig.summaryMessageCountThreshold,
                rules
            )
            onSummaryErrorChange(null)
        } catch (e: Exception) {
            onSummaryErrorChange(e.message ?: errorSaveFailed)
        }
    }
}
