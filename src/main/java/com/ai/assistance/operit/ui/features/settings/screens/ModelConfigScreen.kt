/*
 * Shows and edits model configurations. The config list flow fills a map from id to name and keeps
 * the selected id pointing at a config that exists. A second effect collects the selected config's
 * flow into shared state, which the editing items below read. Save and test feedback from every
 * card goes through one pair of message states, drawn under the config card. Add and rename
 * dialogs sit outside the scrolling column and are driven by their own flags. Custom headers and
 * the function-to-config mapping are separate cards with their own stores.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.FunctionType
import com.ai.assistance.operit.data.model.ModelConfigData
import com.ai.assistance.operit.data.preferences.ApiPreferences
import com.ai.assistance.operit.data.preferences.FunctionalConfigManager
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Applying a preset first drops any rows with the same keys, so the preset value wins. The
 * matching row moves to the end of the list.
 */
private val headerPresets = listOf(
    HeaderPreset(R.string.headers_preset_browser_agent, mapOf("User-Agent" to "Mozilla/5.0 (Linux; Android 14)")),
    HeaderPreset(R.string.headers_preset_no_cache, mapOf("Cache-Control" to "no-cache"))
)

/**
 * Model configurations: pick, create, rename, delete a config; edit its API settings, request
 * parameters, context and summary settings; test its connection; choose which function uses it.
 */
@Composable
fun ModelConfigScreen(
    onBackPressed: () -> Unit = {},
    navigateToMnnModelDownload: () -> Unit = {},
    entryMode: ModelConfigEntryMode = ModelConfigEntryMode.STANDARD
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered so that one manager instance lives for as long as the screen stays composed.
    val configManager = remember { ModelConfigManager(context) }
    val apiPreferences = remember { ApiPreferences.getInstance(context) }
    // Starts as a list holding only the default id, so the screen has a valid selection before the
    // flow emits.
    val configList by configManager.configListFlow.collectAsState(initial = listOf(ModelConfigManager.DEFAULT_CONFIG_ID))
    // A cache from config id to name. It is filled for the whole list and refreshed each time the
    // selected config emits, so a rename shows without reloading the list.
    val configNameMap = remember { mutableStateMapOf<String, String>() }
    val selectedConfigId = remember { mutableStateOf(ModelConfigManager.DEFAULT_CONFIG_ID) }
    // A placeholder with an empty name. It is never passed to the editing items, because those
    // wait for configLoaded.
    val selectedConfig = remember { mutableStateOf(ModelConfigData(id = ModelConfigManager.DEFAULT_CONFIG_ID, name = "")) }
    val isDropdownExpanded = remember { mutableStateOf(false) }
    val showAddConfigDialog = remember { mutableStateOf(false) }
    val newConfigName = remember { mutableStateOf("") }
    val showRenameConfigDialog = remember { mutableStateOf(false) }
    val renameConfigName = remember { mutableStateOf("") }
    val confirmMessage = remember { mutableStateOf("") }
    val showSaveSuccessMessage = remember { mutableStateOf(false) }
    // A function slot, a no-op at first, passed both to the config card and to the API settings
    // item.
    val saveApiSettings = remember { mutableStateOf<() -> Unit>({}) }
    val isTestingConnection = remember { mutableStateOf(false) }
    val testResults = remember { mutableStateOf<List<ConnectionTestItem>>(emptyList()) }
    // Turns true on the first emission of the selected config and is never reset. After a switch,
    // the items keep showing the previous config until the new one emits.
    val configLoaded = remember { mutableStateOf(false) }

    // Reruns on each new list. If the selected id was deleted, selection falls back to the first
    // id, or to the default id when the list is empty.
    LaunchedEffect(configList) {
        configList.forEach { id -> configManager.getModelConfig(id)?.let { configNameMap[id] = it.name } }
        if (selectedConfigId.value !in configList) selectedConfigId.value = configList.firstOrNull() ?: ModelConfigManager.DEFAULT_CONFIG_ID
    }
    // Changing the selected id cancels this collection and starts one for the new id. Old test
    // results are cleared first, so they never show beside another config.
    LaunchedEffect(selectedConfigId.value) {
        testResults.value = emptyList()
        configManager.getModelConfigFlow(selectedConfigId.value).collect {
            selectedConfig.value = it
            configNameMap[it.id] = it.name
            configLoaded.value = true
        }
    }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        ModelConfigItemCard(
            configNameMap, showAddConfigDialog, selectedConfigId, isDropdownExpanded, selectedConfig, renameConfigName,
            showRenameConfigDialog, scope, configManager, configList, context, confirmMessage, showSaveSuccessMessage,
            saveApiSettings, isTestingConnection, apiPreferences, testResults
        )
        if (showSaveSuccessMessage.value) {
            Text(confirmMessage.value, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodyMedium)
        }
        // An outcome counts as failed by its enum name, so that is the only case drawn in the
        // error colour.
        testResults.value.forEach { item ->
            Text(
                stringResource(item.labelResId) + ": " + item.statusText(context),
                color = if (item.outcome.name == "FAILED") MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodySmall
            )
        }
        if (configLoaded.value) {
            // Keyed on the config id, so any state the items remember is thrown away when another
            // config arrives. Unsaved edits of one config cannot leak into the next.
            key(selectedConfig.value.id) {
                ModelApiSettingsItem(
                    selectedConfig.value, configManager, navigateToMnnModelDownload, scope, confirmMessage,
                    showSaveSuccessMessage, saveApiSettings
                )
                ModelParametersItem(selectedConfig.value, configManager, scope, confirmMessage, showSaveSuccessMessage)
                ContextSummaryItem(selectedConfig.value, configManager, scope, confirmMessage, showSaveSuccessMessage)
                ThinkingOptionsItem(selectedConfig.value, configManager, scope, confirmMessage, showSaveSuccessMessage)
            }
        }
        // The headers card reports its save through the same message states as the model cards.
        CustomHeadersCard(apiPreferences) { showNotification(scope, confirmMessage, showSaveSuccessMessage, it) }
        // Gets the selected id, so its chips mark the functions mapped to the config being edited.
        FunctionalConfigCard(selectedConfigId.value)
    }

    // The add dialog clears and hides itself through the create and cancel buttons, which get the
    // name and visibility states.
    if (showAddConfigDialog.value) {
        AlertDialog(
            onDismissRequest = { showAddConfigDialog.value = false },
            title = ComposableSingletons.newModelConfigTitle,
            text = { ConfigNameColumn(newConfigName) },
            confirmButton = {
                CreateConfigButton(
                    scope, newConfigName, configManager, context, selectedConfigId, showAddConfigDialog,
                    confirmMessage, showSaveSuccessMessage
                )
            },
            dismissButton = { CancelConfigButton(showAddConfigDialog, newConfigName) }
        )
    }
    if (showRenameConfigDialog.value) {
        // Rebuilt on each recomposition while the dialog is open. It runs in a coroutine and only
        // when the entered name is not blank.
        val rename = ModelConfigRenameConfigAction(
            configManager, configNameMap, context, selectedConfigId, renameConfigName, showRenameConfigDialog,
            scope, confirmMessage, showSaveSuccessMessage
        )
        AlertDialog(
            onDismissRequest = { showRenameConfigDialog.value = false },
            title = ComposableSingletons.renameModelConfigTitle,
            text = {
                OutlinedTextField(
                    value = renameConfigName.value,
                    onValueChange = { renameConfigName.value = it },
                    label = ComposableSingletons.modelConfigNameLabelRename,
                    singleLine = true
                )
            },
            confirmButton = {
                TextButton(
                    onClick = { if (renameConfigName.value.isNotBlank()) scope.launch { rename() } },
                    content = ComposableSingletons.confirmRenameContent
                )
            },
            dismissButton = {
                TextButton(onClick = { showRenameConfigDialog.value = false }, content = ComposableSingletons.cancelRenameActionContent)
            }
        )
    }
}

/** Custom HTTP headers sent with model requests, edited as key/value rows, with presets. */
@Composable
private fun CustomHeadersCard(apiPreferences: ApiPreferences, onMessage: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // A list of pairs rather than a map, so blank rows and duplicate keys can exist while editing.
    // encodeHeaders settles them on save.
    val rows = remember { mutableStateListOf<Pair<String, String>>() }
    val showPresets = remember { mutableStateOf(false) }
    // Runs once each time the card enters composition. Clearing first keeps a reload from
    // appending to rows that are already there.
    LaunchedEffect(Unit) {
        rows.clear()
        rows.addAll(parseHeaders(apiPreferences.getCustomHeaders()))
    }
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(stringResource(R.string.headers_title), style = MaterialTheme.typography.titleMedium)
            // Every row edit writes a new pair at its index, so the key and the value each keep
            // the other side unchanged.
            rows.forEachIndexed { index, (k, v) ->
                Row {
                    OutlinedTextField(k, { rows[index] = it to rows[index].second }, Modifier.weight(1f), label = ComposableSingletons.headersKeyLabel, singleLine = true)
                    OutlinedTextField(v, { rows[index] = rows[index].first to it }, Modifier.weight(1f), label = ComposableSingletons.headersValueLabel, singleLine = true)
                    IconButton(onClick = { rows.removeAt(index) }, content = ComposableSingletons.headersDeleteIcon)
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // An empty row stays in the list but is dropped on save, because its key is blank.
                OutlinedButton(onClick = { rows.add("" to "") }, content = ComposableSingletons.addHeaderContent)
                OutlinedButton(onClick = { showPresets.value = !showPresets.value }, content = ComposableSingletons.loadPresetContent)
            }
            if (showPresets.value) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    headerPresets.forEach { preset ->
                        FilterChip(selected = false, onClick = {
                            preset.headers.forEach { (k, v) -> rows.removeAll { it.first == k }; rows.add(k to v) }
                            showPresets.value = false
                        }, label = { Text(stringResource(preset.nameResId)) })
                    }
                }
            }
            // The message appears only after the save call returns. It reports the rows as
            // encodeHeaders keeps them.
            TextButton(onClick = {
                scope.launch {
                    apiPreferences.saveCustomHeaders(encodeHeaders(rows))
                    onMessage(context.getString(R.string.headers_saved))
                }
            }, content = ComposableSingletons.saveContent)
        }
    }
}

/**
 * Any failure gives an empty list: bad JSON, a top-level value that is not an object, or any value
 * that is not a primitive. For example, {"A":"1","B":2} gives [("A","1"),("B","2")], with the
 * number read as its text.
 */
internal fun parseHeaders(json: String): List<Pair<String, String>> =
    runCatching { Json.parseToJsonElement(json).jsonObject.map { it.key to it.value.jsonPrimitive.content } }.getOrDefault(emptyList())

/**
 * Rows with blank keys are dropped and keys are trimmed; values are kept as typed. If keys collide
 * after trimming, the last row wins. For example, [(" X ","1"),("","2"),("X","3")] encodes to
 * {"X":"3"}.
 */
internal fun encodeHeaders(rows: List<Pair<String, String>>): String =
    JsonObject(rows.filter { it.first.isNotBlank() }.associate { it.first.trim() to JsonPrimitive(it.second) }).toString()

/** Which model config each app function uses; a chip maps the function to the config shown. */
@Composable
private fun FunctionalConfigCard(configId: String) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val manager = remember { FunctionalConfigManager(context) }
    // Empty until the manager's flow emits, so no chip shows as selected before that.
    val mapping by manager.functionConfigMappingFlow.collectAsState(initial = emptyMap())
    val saved = remember { mutableStateOf(false) }
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(stringResource(R.string.functional_config_title), style = MaterialTheme.typography.titleMedium)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One chip per function type. remember(type) keeps a single save handler per type
                // across recompositions.
                FunctionType.values().forEach { type ->
                    val save = remember(type) { FunctionalConfigSaveHandler(scope, manager, type, context, saved) }
                    // Tapping a chip that is already selected saves the same mapping again; it
                    // does not unmap the function.
                    FilterChip(
                        selected = mapping[type] == configId,
                        onClick = { save(configId, 0) },
                        label = { Text(type.name) }
                    )
                }
            }
        }
    }
}
