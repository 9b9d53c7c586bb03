package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.api.chat.EnhancedAIService
import com.ai.assistance.operit.api.chat.llmprovider.AIService
import com.ai.assistance.operit.api.chat.llmprovider.ModelConnectionTestOutcome
import com.ai.assistance.operit.api.chat.llmprovider.ModelConnectionTestType
import com.ai.assistance.operit.api.chat.llmprovider.OpenAIProvider
import com.ai.assistance.operit.util.AppLogger
import com.ai.assistance.operit.data.model.ModelConfigData
import com.ai.assistance.operit.data.preferences.ApiPreferences
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import com.ai.assistance.operit.ui.features.settings.ModelConfigSaveCoordinator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Shows [message] in the screen's confirmation line, which hides itself after a while. */
fun showNotification(
    scope: CoroutineScope,
    confirmMessage: MutableState<String>,
    showSaveSuccessMessage: MutableState<Boolean>,
    message: String
) {
    confirmMessage.value = message
    showSaveSuccessMessage.value = true
    scope.launch {
        delay(3000)
        if (confirmMessage.value == message) showSaveSuccessMessage.value = false
    }
}

/** Opens the rename dialog prefilled with the selected config's name. */
internal class ModelConfigRenameAction(
    private val selectedConfig: MutableState<ModelConfigData>,
    private val renameConfigName: MutableState<String>,
    private val showDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        renameConfigName.value = selectedConfig.value.name
        showDialog.value = true
    }
}

/** Deletes the selected config (never the default one) and selects another. */
internal class ModelConfigActionTwo(
    private val scope: CoroutineScope,
    private val configManager: ModelConfigManager,
    private val configList: List<String>,
    private val context: Context,
    private val selectedConfigId: MutableState<String>,
    private val confirmMessage: MutableState<String>,
    private val showSaveSuccessMessage: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (selectedConfigId.value == ModelConfigManager.DEFAULT_CONFIG_ID || selectedConfigId.value !in configList) return
        scope.launch {
            deleteModelConfig(ModelConfigSaveCoordinator(), configManager, context, selectedConfigId) {
                showNotification(scope, confirmMessage, showSaveSuccessMessage, it)
            }
        }
    }
}

/** Saves the pending API settings, then runs the connection test on the stored config. */
internal class ModelConfigSaveAction(
    private val scope: CoroutineScope,
    private val selectedConfig: MutableState<ModelConfigData>,
    private val saveApiSettings: MutableState<() -> Unit>,
    private val isTestingConnection: MutableState<Boolean>,
    private val apiPreferences: ApiPreferences,
    private val configManager: ModelConfigManager,
    private val context: Context,
    private val confirmMessage: MutableState<String>,
    private val showSaveSuccessMessage: MutableState<Boolean>,
    private val testResults: MutableState<List<ConnectionTestItem>>
) : () -> Unit {
    override fun invoke() {
        if (isTestingConnection.value) return
        saveApiSettings.value()
        val job = mutableStateOf<Job?>(null)
        job.value = scope.launch {
            runModelConnectionTest(
                ModelConfigSaveCoordinator(), configManager, isTestingConnection,
                mutableStateOf(selectedConfig.value.id), context, mutableStateOf<AIService?>(null), testResults, job
            )
            // With tool calls on, probe whether the API insists on strict tool calls (a notice says so).
            configManager.getModelConfig(selectedConfig.value.id)?.takeIf { it.enableToolCall && testResults.value.none { r -> r.outcome.name == "FAILED" } }?.let { config ->
                val headers = OpenAIProvider.parseCustomHeaders(apiPreferences.getCustomHeaders())
                val service = EnhancedAIService.createProvider(config, headers, context)
                runCatching {
                    StrictToolCallTest(config, scope, context, service, configManager.loadModelParameters(config.id), scope, confirmMessage, showSaveSuccessMessage)()
                }.onFailure { if (it is kotlinx.coroutines.CancellationException) throw it; AppLogger.e("ModelConfigScreen", "Strict tool call test failed", it) }
            }
            // With direct image input on, send the test picture; the image item then says whether the API took it.
            configManager.getModelConfig(selectedConfig.value.id)?.takeIf { it.enableDirectImageProcessing }?.let { config ->
                testResults.value.firstOrNull { it.type == ModelConnectionTestType.IMAGE && it.outcome != ModelConnectionTestOutcome.FAILED }?.let { item ->
                    val service = EnhancedAIService.createProvider(config, OpenAIProvider.parseCustomHeaders(apiPreferences.getCustomHeaders()), context)
                    val outcome = runCatching { ImageInputTest(context, service, configManager.loadModelParameters(config.id), scope)() }
                    (outcome.exceptionOrNull() as? kotlinx.coroutines.CancellationException)?.let { throw it }
                    val tested = item.copy(
                        outcome = if (outcome.isSuccess) ModelConnectionTestOutcome.PASSED else ModelConnectionTestOutcome.FAILED,
                        error = outcome.exceptionOrNull()?.message
                    )
                    testResults.value = testResults.value.map { if (it === item) tested else it }
                }
            }
            val failed = testResults.value.count { it.outcome.name == "FAILED" }
            showNotification(
                scope, confirmMessage, showSaveSuccessMessage,
                context.getString(if (failed == 0) R.string.test_connection_finished else R.string.test_connection_finished_with_failures)
            )
        }
    }
}

/** Button content of the test button: a spinner while a test runs. */
internal fun ModelConfigTestContent(isTestingConnection: MutableState<Boolean>): @Composable RowScope.() -> Unit = {
    if (isTestingConnection.value) {
        CircularProgressIndicator(Modifier.size(14.dp), strokeWidth = 2.dp)
        Spacer(Modifier.width(6.dp))
        Text(stringResource(R.string.testing_connection), style = MaterialTheme.typography.bodySmall)
    } else {
        Text(stringResource(R.string.test_connection), style = MaterialTheme.typography.bodySmall)
    }
}

/** Config picker (dropdown of config names), "new" button and the selected config's actions. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ModelConfigItemCardContent(
    configNameMap: SnapshotStateMap<String, String>,
    showAddConfigDialog: MutableState<Boolean>,
    selectedConfigId: MutableState<String>,
    isDropdownExpanded: MutableState<Boolean>,
    selectedConfig: MutableState<ModelConfigData>,
    renameConfigName: MutableState<String>,
    showRenameConfigDialog: MutableState<Boolean>,
    scope: CoroutineScope,
    configManager: ModelConfigManager,
    configList: List<String>,
    context: Context,
    confirmMessage: MutableState<String>,
    showSaveSuccessMessage: MutableState<Boolean>,
    saveApiSettings: MutableState<() -> Unit>,
    isTestingConnection: MutableState<Boolean>,
    apiPreferences: ApiPreferences,
    testResults: MutableState<List<ConnectionTestItem>>
) {
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                stringResource(R.string.model_config_title),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f)
            )
            OutlinedButton(
                onClick = { showAddConfigDialog.value = true },
                contentPadding = PaddingValues(horizontal = 10.dp),
                modifier = Modifier.height(32.dp),
                content = ComposableSingletons.newActionOutlinedButtonContent
            )
        }
        Box {
            Row(
                Modifier.fillMaxWidth().clickable { isDropdownExpanded.value = !isDropdownExpanded.value }.padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    configNameMap[selectedConfigId.value] ?: selectedConfig.value.name,
                    style = MaterialTheme.typography.bodyLarge,
                    modifier = Modifier.weight(1f)
                )
                AnimatedContent(isDropdownExpanded.value, label = "select_config", content = ComposableSingletons.selectConfigIconContent)
            }
            DropdownMenu(expanded = isDropdownExpanded.value, onDismissRequest = { isDropdownExpanded.value = false }) {
                configList.forEach { id ->
                    DropdownMenuItem(
                        text = { Text(configNameMap[id] ?: id) },
                        trailingIcon = if (id == selectedConfigId.value) ComposableSingletons.selectedCheckIcon else null,
                        onClick = {
                            selectedConfigId.value = id
                            isDropdownExpanded.value = false
                        }
                    )
                }
            }
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            ModelConfigButtonRow(
                selectedConfigId, selectedConfig, renameConfigName, showRenameConfigDialog, scope, configManager,
                configList, context, confirmMessage, showSaveSuccessMessage, saveApiSettings, isTestingConnection,
                apiPreferences, testResults
            )(this)
        }
    }
}
