package com.ai.assistance.operit.ui.features.settings.sections

import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.ai.assistance.operit.R
import com.ai.assistance.operit.api.chat.llmprovider.ApiKeyPoolAvailabilityTester
import com.ai.assistance.operit.data.model.ApiKeyAvailabilityStatus
import com.ai.assistance.operit.data.model.ApiKeyInfo
import com.ai.assistance.operit.data.model.ModelConfigData
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import com.ai.assistance.operit.ui.features.settings.screens.KeyAvailabilityTesterDisposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.UUID

/** Stores the key pool and its switch; [mutex] keeps concurrent saves in order. */
fun saveChanges(
    scope: CoroutineScope,
    modelConfigManager: ModelConfigManager,
    config: ModelConfigData,
    showNotification: (String) -> Unit,
    context: Context,
    useApiKeyPool: MutableState<Boolean>,
    apiKeyPool: MutableState<List<ApiKeyInfo>>,
    apiKeyPoolAvailabilityTester: ApiKeyPoolAvailabilityTester? = null,
    mutex: Mutex = Mutex()
) {
    val use = useApiKeyPool.value
    val pool = apiKeyPool.value
    scope.launch {
        try {
            mutex.withLock { modelConfigManager.updateApiKeyPoolSettings(config.id, use, pool) }
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            showNotification(context.getString(R.string.save_failed) + ": " + (e.message ?: ""))
        }
    }
}

suspend fun persistRequestQueueControlState(modelConfigManager: ModelConfigManager, config: ModelConfigData, state: RequestQueueControlState) {
    modelConfigManager.updateRequestQueueSettings(config.id, state.requestLimitPerMinute, state.maxConcurrentRequests)
}

/** One pooled key: name, masked key and availability, with edit and delete. */
@Composable
internal fun ApiKeyItem(info: ApiKeyInfo, onEdit: (ApiKeyInfo) -> Unit, onDelete: (ApiKeyInfo) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(info.name.ifBlank { info.key.takeLast(4) }, style = MaterialTheme.typography.bodyMedium)
            Text(
                ApiKeyVisualTransformation().filter(androidx.compose.ui.text.AnnotatedString(info.key)).text.text + " · " + info.availabilityStatus.name,
                style = MaterialTheme.typography.bodySmall,
                color = if (info.availabilityStatus == ApiKeyAvailabilityStatus.UNAVAILABLE) MaterialTheme.colorScheme.error
                else MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        IconButton(onClick = { onEdit(info) }, content = ComposableSingletonsAdvancedSettingsSection.`lambda-10`)
        IconButton(onClick = { onDelete(info) }, content = ComposableSingletonsAdvancedSettingsSection.`lambda-11`)
    }
}

/** Key pool (several keys used in turn, with import, export and availability test) and request queue limits. */
@Composable
fun AdvancedSettingsSection(config: ModelConfigData, configManager: ModelConfigManager, showNotification: (String) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val useApiKeyPool = remember { mutableStateOf(config.useMultipleApiKeys) }
    val apiKeyPool = remember { mutableStateOf(config.apiKeyPool) }
    val editingKey = remember { mutableStateOf<ApiKeyInfo?>(null) }
    val showAddKeyDialog = remember { mutableStateOf(false) }
    val showClearPoolConfirmDialog = remember { mutableStateOf(false) }
    val tester = remember { ApiKeyPoolAvailabilityTester() }
    DisposableEffect(tester) { KeyAvailabilityTesterDisposable(tester) }
    val keyTestState = tester.state.collectAsState()
    val mutex = remember { Mutex() }
    val filePickerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        result.data?.data?.let { uri ->
            scope.launch {
                importApiKeysFromFile(context, uri, showNotification, apiKeyPool, scope, useApiKeyPool, tester, mutex, configManager, config)
            }
        }
    }
    val exportFileLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/plain")) { uri ->
        if (uri != null) scope.launch {
            runCatching {
                context.contentResolver.openOutputStream(uri)?.use { it.write(apiKeyPool.value.joinToString("\n") { k -> k.key }.toByteArray()) }
            }.onSuccess { showNotification(context.getString(R.string.export_keys_done, apiKeyPool.value.size)) }
        }
    }
    val limitInput = remember { mutableStateOf(config.requestLimitPerMinute.toString()) }
    val concurrencyInput = remember { mutableStateOf(config.maxConcurrentRequests.toString()) }

    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.use_api_key_pool), Modifier.weight(1f))
            Switch(useApiKeyPool.value, {
                useApiKeyPool.value = it
                saveChanges(scope, configManager, config, showNotification, context, useApiKeyPool, apiKeyPool, mutex = mutex)
            })
        }
        AnimatedVisibility(useApiKeyPool.value) {
            AdvancedSettingsSectionLambda5(
                apiKeyPool, editingKey, scope, configManager, config, showNotification, context, useApiKeyPool, keyTestState,
                tester, showAddKeyDialog, filePickerLauncher, exportFileLauncher, showClearPoolConfirmDialog
            )(this)
        }
        Row {
            OutlinedTextField(limitInput.value, { limitInput.value = it.filter(Char::isDigit) }, Modifier.weight(1f),
                label = { Text(stringResource(R.string.request_limit_per_minute)) }, singleLine = true)
            OutlinedTextField(concurrencyInput.value, { concurrencyInput.value = it.filter(Char::isDigit) }, Modifier.weight(1f),
                label = { Text(stringResource(R.string.max_concurrent_requests)) }, singleLine = true)
        }
        TextButton(onClick = {
            scope.launch {
                saveRequestQueueControlState(scope, configManager, config, showNotification, context,
                    RequestQueueControlState(limitInput.value.toIntOrNull() ?: 0, concurrencyInput.value.toIntOrNull() ?: 0))
                showNotification(context.getString(R.string.request_queue_saved))
            }
        }) { Text(stringResource(R.string.save_request_queue)) }
    }

    if (showAddKeyDialog.value || editingKey.value != null) {
        val editing = editingKey.value
        val name = remember(editing) { mutableStateOf(editing?.name ?: "") }
        val key = remember(editing) { mutableStateOf(editing?.key ?: "") }
        val close = { showAddKeyDialog.value = false; editingKey.value = null }
        AlertDialog(
            onDismissRequest = close,
            title = { Text(stringResource(if (editing == null) R.string.add_api_key else R.string.edit_api_key)) },
            text = {
                Column {
                    OutlinedTextField(name.value, { name.value = it }, label = { Text(stringResource(R.string.api_key_name)) }, singleLine = true)
                    OutlinedTextField(key.value, { key.value = it }, label = ComposableSingletonsAdvancedSettingsSection.`lambda-14`, singleLine = true)
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    if (key.value.isNotBlank()) {
                        apiKeyPool.value = if (editing == null) {
                            apiKeyPool.value + ApiKeyInfo(UUID.randomUUID().toString(), key.value.trim(), name.value.trim(), true)
                        } else {
                            apiKeyPool.value.map {
                                if (it.id == editing.id) it.copy(key = key.value.trim(), name = name.value.trim(),
                                    availabilityStatus = if (it.key == key.value.trim()) it.availabilityStatus else ApiKeyAvailabilityStatus.UNTESTED) else it
                            }
                        }
                        saveChanges(scope, configManager, config, showNotification, context, useApiKeyPool, apiKeyPool, mutex = mutex)
                        close()
                    }
                }, content = ComposableSingletonsAdvancedSettingsSection.`lambda-12`)
            },
            dismissButton = { TextButton(onClick = close, content = ComposableSingletonsAdvancedSettingsSection.`lambda-13`) }
        )
    }
    if (showClearPoolConfirmDialog.value) {
        AlertDialog(
            onDismissRequest = { showClearPoolConfirmDialog.value = false },
            title = ComposableSingletonsAdvancedSettingsSection.`lambda-9`,
            confirmButton = {
                TextButton(onClick = {
                    apiKeyPool.value = emptyList()
                    saveChanges(scope, configManager, config, showNotification, context, useApiKeyPool, apiKeyPool, mutex = mutex)
                    showClearPoolConfirmDialog.value = false
                }, content = ComposableSingletonsAdvancedSettingsSection.`lambda-7`)
            },
            dismissButton = {
                TextButton(onClick = { showClearPoolConfirmDialog.value = false }, content = ComposableSingletonsAdvancedSettingsSection.`lambda-8`)
            }
        )
    }
}
