/*
 * Edits the API settings of one model config and fetches model names from an OpenAI-compatible
 * /models endpoint. ModelApiSettingsSection seeds remembered state holders from the config and
 * passes them down: to the provider menu, the text fields and switches, the refresh action and
 * ModelListDialog, which writes the picked names back into the model-name field. fetchModels and
 * requestModelList do the network part on the IO dispatcher and report through the same state
 * holders. The save lambda writes every input through configManager and hands its job to
 * ModelConfigSaveCoordinator. It is also given to the caller through onSaveSettings, so the screen
 * can save outside this section.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.ApiProviderType
import com.ai.assistance.operit.data.model.ModelConfigData
import com.ai.assistance.operit.data.model.ModelOption
import com.ai.assistance.operit.data.preferences.ApiPreferences
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import com.ai.assistance.operit.ui.common.icons.providerLogoColorFilter
import com.ai.assistance.operit.ui.common.icons.rememberProviderLogoPainter
import com.ai.assistance.operit.ui.features.settings.ModelConfigSaveCoordinator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.util.concurrent.TimeUnit

internal fun writeSearchQuery(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Reads the search text; the dialog's field takes its value from here.
 */
internal fun readSearchQuery(state: MutableState<String>): String = state.value

internal fun readIsLoadingModels(state: MutableState<Boolean>): Boolean = state.value

/**
 * Built on first use and shared by every model-list request, with a 15 s connect timeout and a 30
 * s read timeout.
 */
private val modelListClient by lazy { OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build() }

/** The models URL of an OpenAI-compatible API, derived from its chat-completions endpoint. */
internal fun modelsUrlFor(endpoint: String): String {
    // Trailing slashes are removed before and after the known suffixes. For example,
    // "host/v1/chat/completions/" becomes "host/v1/chat/completions", then "host/v1", and the
    // result is "host/v1/models". "host/v1/responses" gives the same result.
    val base = endpoint.trim().trimEnd('/')
        .removeSuffix("/chat/completions").removeSuffix("/completions").removeSuffix("/responses").trimEnd('/')
    return "$base/models"
}

/** GETs the model list (`{"data":[{"id":...}]}`) with the key as bearer token. */
internal suspend fun requestModelList(endpoint: String, apiKey: String): List<ModelOption> = withContext(Dispatchers.IO) {
    // The blocking execute() below is why the body runs on Dispatchers.IO. The key goes into a
    // bearer header exactly as given.
    val request = Request.Builder().url(modelsUrlFor(endpoint)).header("Authorization", "Bearer $apiKey").get().build()
    // use closes the response on every path, including the throws below.
    modelListClient.newCall(request).execute().use { response ->
        val body = response.body?.string().orEmpty()
        // A non-2xx reply becomes an IOException carrying the status code and at most the first
        // 200 characters of the body.
        if (!response.isSuccessful) throw IOException("HTTP ${response.code} ${body.take(200)}")
        // A reply whose "data" member is missing or is not an array is an IOException. A body that
        // is not a JSON object makes the parser or jsonObject throw instead.
        val data = Json.parseToJsonElement(body).jsonObject["data"] as? JsonArray ?: throw IOException("No model list in reply")
        // Entries without an "id" or with a null id are dropped. The id string is passed for both
        // ModelOption values.
        data.mapNotNull { it.jsonObject["id"]?.jsonPrimitive?.contentOrNull }.map { ModelOption(it, it) }
    }
}

/** Fetches the model list of the entered endpoint into [modelsList]; failures go to [modelLoadError]. */
internal suspend fun fetchModels(
    isUsingDefaultApiKey: Boolean,
    context: Context,
    showNotification: (String) -> Unit,
    apiEndpointInput: MutableState<String>,
    apiKeyInput: MutableState<String>,
    isLoadingModels: MutableState<Boolean>,
    selectedApiProvider: MutableState<ApiProviderType>,
    modelsList: MutableState<List<ModelOption>>,
    modelLoadError: MutableState<String>
) {
    // For MNN nothing happens: no loading flag, no error and no notification.
    if (selectedApiProvider.value == ApiProviderType.MNN) return
    isLoadingModels.value = true
    // The previous error is cleared before the request, so a stale message disappears while
    // loading.
    modelLoadError.value = ""
    try {
        // With the default-key flag set, the entered key is ignored. Otherwise the entered key is
        // sent as typed, without trimming.
        val key = if (isUsingDefaultApiKey) ApiPreferences.getDefaultApiKey() else apiKeyInput.value
        modelsList.value = requestModelList(apiEndpointInput.value, key)
        // The notification reports how many models were stored.
        showNotification(context.getString(R.string.models_list_refreshed, modelsList.value.size))
    } catch (e: Exception) {
        // Cancellation is rethrown so the coroutine stops without showing an error. The finally
        // block still clears the loading flag.
        if (e is kotlinx.coroutines.CancellationException) throw e
        // When the exception has no message, the generic unknown-error text is put into the
        // failure message.
        modelLoadError.value = context.getString(R.string.refresh_models_list_failed, e.message ?: context.getString(R.string.unknown_error))
        showNotification(modelLoadError.value)
    } finally {
        isLoadingModels.value = false
    }
}

/**
 * Each option uses the enum name as both its id and its display name. The menu turns that id back
 * into the type with fromProviderTypeId.
 */
private fun providerGroup(titleResId: Int, vararg types: ApiProviderType) =
    ProviderSelectionGroup(titleResId, types.map { ProviderSelectionOption(it.name, it.name) })

/** The provider choice, in groups under their headings. */
private val PROVIDER_SELECTION_GROUPS = listOf(
    providerGroup(R.string.provider_group_international, ApiProviderType.OPENAI, ApiProviderType.OPENAI_RESPONSES, ApiProviderType.ANTHROPIC, ApiProviderType.GOOGLE, ApiProviderType.MISTRAL),
    providerGroup(R.string.provider_group_china, ApiProviderType.ALIYUN, ApiProviderType.DEEPSEEK, ApiProviderType.DOUBAO, ApiProviderType.ZHIPU, ApiProviderType.MOONSHOT, ApiProviderType.BAIDU, ApiProviderType.SILICONFLOW, ApiProviderType.XUNFEI),
    providerGroup(R.string.provider_group_compatible, ApiProviderType.OPENAI_GENERIC, ApiProviderType.ANTHROPIC_GENERIC, ApiProviderType.GEMINI_GENERIC, ApiProviderType.MNN, ApiProviderType.OTHER)
)

/** The warning text of a provider with a region warning: overseas services, and compatible endpoints usually reached through an international proxy. */
private fun providerRegionWarning(type: ApiProviderType): Int? {
    // Only the two listed provider sets get a warning. Any other type returns null right away, so
    // no warning line is drawn.
    val warning = when (type) {
        ApiProviderType.OPENAI, ApiProviderType.OPENAI_RESPONSES, ApiProviderType.ANTHROPIC, ApiProviderType.GOOGLE, ApiProviderType.MISTRAL -> ProviderRegionWarningType.OVERSEAS
        ApiProviderType.OPENAI_GENERIC, ApiProviderType.ANTHROPIC_GENERIC, ApiProviderType.GEMINI_GENERIC -> ProviderRegionWarningType.INTERNATIONAL_PROXY
        else -> return null
    }
    return when (warning) {
        ProviderRegionWarningType.OVERSEAS -> R.string.provider_warning_overseas
        ProviderRegionWarningType.INTERNATIONAL_PROXY -> R.string.provider_warning_international_proxy
    }
}

/**
 * API settings of one model config: provider, endpoint, key, model name (picked from the fetched
 * model list), tool-call and direct-media switches, and the key pool. Its save function is handed
 * to [onSaveSettings] so the screen can save before testing.
 */
@Composable
fun ModelApiSettingsSection(
    config: ModelConfigData,
    configManager: ModelConfigManager,
    onNotification: (String) -> Unit,
    onSaveSettings: (() -> Unit) -> Unit,
    onNavigateToMnnModelDownload: () -> Unit = {}
) {
    // The inputs are seeded from config only when the section first enters composition. Because
    // remember has no key, a later config with new values does not re-seed them.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val apiEndpointInput = remember { mutableStateOf(config.apiEndpoint) }
    val apiKeyInput = remember { mutableStateOf(config.apiKey) }
    val modelNameInput = remember { mutableStateOf(config.modelName) }
    val selectedApiProvider = remember { mutableStateOf(config.apiProviderType) }
    val enableToolCall = remember { mutableStateOf(config.enableToolCall) }
    val strictToolCall = remember { mutableStateOf(config.strictToolCall) }
    val directImage = remember { mutableStateOf(config.enableDirectImageProcessing) }
    val directAudio = remember { mutableStateOf(config.enableDirectAudioProcessing) }
    val directVideo = remember { mutableStateOf(config.enableDirectVideoProcessing) }
    val isLoadingModels = remember { mutableStateOf(false) }
    val modelsList = remember { mutableStateOf<List<ModelOption>>(emptyList()) }
    val modelLoadError = remember { mutableStateOf("") }
    val showModelsDialog = remember { mutableStateOf(false) }
    val providerExpanded = remember { mutableStateOf(false) }
    // Read during composition, because stringResource cannot be called inside the launched save
    // coroutine.
    val savedText = stringResource(R.string.api_settings_saved)

    // Text inputs are trimmed on save. The MNN, llama and Google-search values are passed from
    // config unchanged, since this section has no controls for them.
    val save: () -> Unit = {
        val job = scope.launch {
            configManager.updateApiSettingsFull(
                config.id, apiKeyInput.value.trim(), apiEndpointInput.value.trim(), modelNameInput.value.trim(),
                selectedApiProvider.value, config.mnnForwardType, config.mnnThreadCount, config.llamaThreadCount,
                config.llamaContextSize, directImage.value, directAudio.value, directVideo.value,
                config.enableGoogleSearch, enableToolCall.value, strictToolCall.value
            )
            // Shown only after updateApiSettingsFull returns, and not if it throws.
            onNotification(savedText)
        }
        ModelConfigSaveCoordinator.track(config.id, job)
    }
    // Hands save to the caller on first composition and again whenever the config id changes. save
    // reads the state holders when it runs, so it always saves the current inputs.
    LaunchedEffect(config.id) { onSaveSettings(save) }

    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(stringResource(R.string.api_settings_title), style = MaterialTheme.typography.titleMedium)
            // The Box anchors the dropdown to the provider field.
            Box {
                // The field is read-only and disabled. The clickable modifier is what opens the
                // menu.
                OutlinedTextField(
                    value = selectedApiProvider.value.name, onValueChange = {}, readOnly = true, enabled = false,
                    label = { Text(stringResource(R.string.api_provider)) },
                    modifier = Modifier.fillMaxWidth().clickable { providerExpanded.value = true }
                )
                DropdownMenu(providerExpanded.value, onDismissRequest = { providerExpanded.value = false }) {
                    // Each group draws its heading, then its options in list order.
                    PROVIDER_SELECTION_GROUPS.forEach { group ->
                        Text(stringResource(group.titleResId), style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary,
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp))
                        group.providers.forEach { option ->
                            val type = ApiProviderType.fromProviderTypeId(option.id)
                            val logo = rememberProviderLogoPainter(option.id)
                            DropdownMenuItem(
                                text = {
                                    Column {
                                        Text(option.displayName)
                                        // Adds the region warning under the provider name when
                                        // providerRegionWarning returns one.
                                        providerRegionWarning(type)?.let { Text(stringResource(it), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error) }
                                    }
                                },
                                leadingIcon = logo?.let { { Image(it, option.displayName, Modifier.size(24.dp), colorFilter = providerLogoColorFilter()) } },
                                onClick = {
                                    selectedApiProvider.value = type
                                    providerExpanded.value = false
                                }
                            )
                        }
                    }
                }
            }
            // The Codex account block appears only for OPENAI_RESPONSES, so isCodexProvider is
            // fixed to true here.
            if (selectedApiProvider.value == ApiProviderType.OPENAI_RESPONSES) {
                CodexAccountSection(isCodexProvider = true, scope = scope, configManager = configManager, onNotification = onNotification)
            }
            if (selectedApiProvider.value == ApiProviderType.MNN) {
                FilledTonalButton(onClick = onNavigateToMnnModelDownload) { Text(stringResource(R.string.mnn_model_download)) }
            }
            OutlinedTextField(apiEndpointInput.value, { apiEndpointInput.value = it }, Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.api_endpoint)) }, singleLine = true)
            OutlinedTextField(apiKeyInput.value, { apiKeyInput.value = it }, Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.api_key)) }, singleLine = true,
                visualTransformation = ApiKeyVisualTransformation())
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(modelNameInput.value, { modelNameInput.value = it }, Modifier.weight(1f),
                    label = { Text(stringResource(R.string.model_name)) }, singleLine = true)
                // The dialog opens before the fetch starts, so it is visible while loading.
                // Whether the entered key is blank is passed along with the state holders.
                TextButton(onClick = {
                    showModelsDialog.value = true
                    RefreshModelsAction(scope, apiKeyInput.value.isBlank(), context, onNotification, apiEndpointInput,
                        apiKeyInput, isLoadingModels, selectedApiProvider, modelsList, modelLoadError)()
                }) { RefreshModelsIcon(isLoadingModels)() }
            }
            // The error text stays visible while modelLoadError is non-empty.
            if (modelLoadError.value.isNotEmpty()) {
                Text(modelLoadError.value, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }
            SwitchRow(stringResource(R.string.enable_tool_call), enableToolCall)
            // The strict switch is hidden while tool calls are off, but its value is kept and
            // still saved.
            if (enableToolCall.value) SwitchRow(stringResource(R.string.strict_tool_call), strictToolCall)
            SwitchRow(stringResource(R.string.enable_direct_image_processing), directImage)
            SwitchRow(stringResource(R.string.enable_direct_audio_processing), directAudio)
            SwitchRow(stringResource(R.string.enable_direct_video_processing), directVideo)
            // Runs the same save lambda that was handed to the caller.
            FilledTonalButton(onClick = save) { Text(stringResource(R.string.save_api_settings)) }
            AdvancedSettingsSection(config, configManager, onNotification)
        }
    }

    if (showModelsDialog.value) {
        ModelListDialog(modelsList.value, modelNameInput, isLoadingModels, onDismiss = { showModelsDialog.value = false })
    }
}

@Composable
internal fun SwitchRow(label: String, state: MutableState<Boolean>) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        // Writes the switch position straight into the caller's state, which save reads later.
        Switch(checked = state.value, onCheckedChange = { state.value = it })
    }
}

/** Fetched models with search; the checked ones become the config's model names (comma-separated). */
@Composable
private fun ModelListDialog(
    models: List<ModelOption>,
    modelNameInput: MutableState<String>,
    isLoadingModels: MutableState<Boolean>,
    onDismiss: () -> Unit
) {
    // Remembered inside the dialog, so the search starts empty each time the dialog is reopened.
    val searchQuery = remember { mutableStateOf("") }
    // Seeded once from the current names: "a, b,,c" gives {a, b, c}. Names not in the fetched list
    // stay selected.
    val selectedModels = remember {
        mutableStateOf(modelNameInput.value.split(",").map { it.trim() }.filter { it.isNotEmpty() }.toSet())
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.select_models)) },
        text = {
            Column {
                OutlinedTextField(
                    value = readSearchQuery(searchQuery), onValueChange = SearchQueryChangeAction(searchQuery),
                    singleLine = true, modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text(stringResource(R.string.search)) },
                    trailingIcon = { ClearSearchButton(searchQuery)() }
                )
                if (isLoadingModels.value) RefreshModelsIcon(isLoadingModels)()
                // Case-insensitive substring match on the id. An empty query shows every model.
                val shown = models.filter { it.id.contains(searchQuery.value, ignoreCase = true) }
                LazyColumn(Modifier.heightIn(max = 320.dp)) {
                    // Item keys are model ids, so the list relies on fetched ids being unique.
                    items(shown, key = { it.id }) { model ->
                        val checked = model.id in selectedModels.value
                        Row(
                            Modifier.fillMaxWidth().clickable(onClick = ToggleModelSelectionAction(selectedModels, checked, model)),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Checkbox(checked, ModelCheckedChangeAction(selectedModels, model))
                            Text(model.name)
                        }
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                if (selectedModels.value.isNotEmpty()) {
                    // Fetched models come first, in list order, followed by selected ids missing
                    // from the list, in set order. For example, models [x, y, z] with selection
                    // {z, custom, x} give "x,z,custom".
                    val ordered = models.map { it.id }.filter { it in selectedModels.value } +
                        selectedModels.value.filter { id -> models.none { it.id == id } }
                    // With nothing selected, the model name is left unchanged. Confirm closes the
                    // dialog either way.
                    modelNameInput.value = ordered.joinToString(",")
                }
                onDismiss()
            }) { Text(stringResource(R.string.confirm)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } }
    )
}
