/*
 * Renders one card where a model config's context lengths and chat summary settings are edited,
 * with each field kept as local text or flag state and seeded from the config on first
 * composition. The context group and the summary group each start collapsed and open when their
 * title is tapped. Save runs one coroutine that calls the context-length saver, then the summary
 * saver, then the custom-rules saver, in that order. Between steps it replaces latestConfig with
 * the stored copy, so each later saver holds a config that already has the earlier step's changes.
 * Failures come back through contextError and summaryError, and the success message is sent only
 * if both are null at the end.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.ModelConfigData
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Context length / max context and chat summary settings of one model config. */
@Composable
fun ContextSummarySettingsSection(
    config: ModelConfigData,
    configManager: ModelConfigManager,
    scope: CoroutineScope,
    onMessage: (String) -> Unit
) {
    // latestConfig is remembered once but overwritten with the incoming config on every
    // recomposition, and the Save coroutine also replaces it after a step succeeds, so it holds
    // the newest config seen from either source.
    val latestConfig = remember { mutableStateOf(config) }
    latestConfig.value = config
    val contextExpanded = remember { mutableStateOf(false) }
    val summaryExpanded = remember { mutableStateOf(false) }
    // The input states are remembered without a key, so they keep the text of the config seen on
    // first composition; a later config updates latestConfig but not these fields. Example:
    // contextLength 4096 shows "4096" until the user edits it.
    val contextLengthInput = remember { mutableStateOf(config.contextLength.toString()) }
    val maxContextLengthInput = remember { mutableStateOf(config.maxContextLength.toString()) }
    // null means no error; after saveContext runs, the Save coroutine reads this to decide whether
    // to reload the config and whether to report success.
    val contextError = remember { mutableStateOf<String?>(null) }
    val enableSummary = remember { mutableStateOf(config.enableSummary) }
    val summaryTokenThresholdInput = remember { mutableStateOf(config.summaryTokenThreshold.toString()) }
    val enableSummaryByMessageCount = remember { mutableStateOf(config.enableSummaryByMessageCount) }
    val summaryMessageCountThresholdInput = remember { mutableStateOf(config.summaryMessageCountThreshold.toString()) }
    val summaryCustomRules = remember { mutableStateOf(config.summaryCustomRules) }
    // Shared by the summary saver and the rules saver, so a failure from either one appears in the
    // same place and blocks the success message.
    val summaryError = remember { mutableStateOf<String?>(null) }
    // Strings are resolved here, during composition, because stringResource cannot be called from
    // inside the coroutine that Save launches.
    val saveFailed = stringResource(R.string.save_failed)
    // saveContext holds both validation messages, the manager, the failure text, the error state
    // and latestConfig; it is invoked later with the pair read from the two inputs.
    val saveContext = ContextLengthSaveAction(
        stringResource(R.string.error_valid_context_length), stringResource(R.string.error_valid_max_context_length),
        configManager, saveFailed, contextError, latestConfig
    )
    // saveSummary holds the input states themselves, not copies, and is called with the list that
    // SummaryListProvider builds from those same states at click time.
    val saveSummary = SummarySaveAction(
        configManager, saveFailed, stringResource(R.string.error_summary_threshold_range),
        stringResource(R.string.error_valid_message_count), latestConfig, enableSummary, summaryError,
        summaryTokenThresholdInput, summaryMessageCountThresholdInput, enableSummaryByMessageCount
    )
    // Errors from saveRules go through a lambda that writes summaryError, not contextError.
    val saveRules = ContextSummaryCustomRulesSaver(config.id, configManager, { summaryError.value = it }, saveFailed, latestConfig)
    val savedText = stringResource(R.string.context_summary_saved)

    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The whole title row is clickable, and ContextExpandToggle flips contextExpanded.
            Text(stringResource(R.string.settings_context_title), style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.fillMaxWidth().clickable(onClick = ContextExpandToggle(contextExpanded)))
            AnimatedVisibility(contextExpanded.value) {
                // contextError is shown inside this group, so it appears only while the group is
                // expanded.
                ContextLengthSettingsContent(contextLengthInput, maxContextLengthInput, contextError)
            }
            Text(stringResource(R.string.settings_summary_title), style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.fillMaxWidth().clickable(onClick = SummaryExpandToggle(summaryExpanded)))
            AnimatedVisibility(summaryExpanded.value) {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(stringResource(R.string.settings_enable_summary), Modifier.weight(1f))
                        // The Switch writes only local state; nothing is stored until Save.
                        Switch(enableSummary.value, EnableSummaryChangeHandler(enableSummary))
                    }
                    OutlinedTextField(summaryTokenThresholdInput.value, SummaryTokenThresholdChangeHandler(summaryTokenThresholdInput, summaryError),
                        label = { Text(stringResource(R.string.settings_summary_token_threshold)) }, singleLine = true)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(stringResource(R.string.settings_summary_by_message_count), Modifier.weight(1f))
                        Switch(enableSummaryByMessageCount.value, EnableSummaryByMessageCountChangeHandler(enableSummaryByMessageCount))
                    }
                    OutlinedTextField(summaryMessageCountThresholdInput.value,
                        SummaryMessageCountThresholdChangeHandler(summaryMessageCountThresholdInput, summaryError),
                        label = { Text(stringResource(R.string.settings_summary_message_count_threshold)) }, singleLine = true)
                    // The custom rules field is multi-line and is edited straight into
                    // summaryCustomRules; it is saved by saveRules, not by saveSummary.
                    OutlinedTextField(summaryCustomRules.value, { summaryCustomRules.value = it },
                        label = { Text(stringResource(R.string.settings_summary_custom_rules)) })
                    // The error line appears only while summaryError is non-null.
                    summaryError.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            }
            TextButton(onClick = {
                scope.launch {
                    // The provider is invoked at once, so the texts are read when the coroutine
                    // runs, not when the button was composed.
                    saveContext(ContextLengthPairProvider(contextLengthInput, maxContextLengthInput)())
                    // This reloads only if the context step left no error; if getModelConfig
                    // returns null, the previous latestConfig stays.
                    if (contextError.value == null) latestConfig.value = configManager.getModelConfig(config.id) ?: latestConfig.value
                    saveSummary(SummaryListProvider(enableSummary, summaryTokenThresholdInput, enableSummaryByMessageCount, summaryMessageCountThresholdInput)())
                    // Same reload after the summary step, so saveRules works from a config that
                    // has both earlier changes.
                    if (summaryError.value == null) latestConfig.value = configManager.getModelConfig(config.id) ?: latestConfig.value
                    // saveRules runs even when an earlier step failed.
                    saveRules(summaryCustomRules.value)
                    // A rules failure writes summaryError, so it also suppresses the success
                    // message.
                    if (contextError.value == null && summaryError.value == null) onMessage(savedText)
                }
            }) { Text(stringResource(R.string.save)) }
        }
    }
}
