/*
 * Edits the TTS settings of the active speech profile. The card copies the profile's type and JSON
 * settings into local state fields and shows the fields of the selected service type. On save, it
 * writes all fields back into the profile as one JSON object through the profile preferences.
 * Three dialogs, each opened by a boolean state, offer the fetched OpenAI voice list, the voices
 * read from the device engine, or the fixed OpenAI model names, and each dialog is handed the
 * local field it fills.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.FormatListBulleted
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.api.voice.AndroidTtsVoiceService
import com.ai.assistance.operit.api.voice.VoiceService
import com.ai.assistance.operit.api.voice.VoiceServiceFactory
import com.ai.assistance.operit.data.model.ModelOption
import com.ai.assistance.operit.data.preferences.SpeechServiceProfilesPreferences
import com.ai.assistance.operit.util.AppLogger
import kotlinx.coroutines.launch
import org.json.JSONObject

/** The speech models of OpenAI's API offered in the model picker. */
private val OPENAI_TTS_MODELS = listOf("tts-1", "tts-1-hd", "gpt-4o-mini-tts").map { ModelOption(it) }

/**
 * The active TTS profile's service: the device's engine (locale, voice picked from its list) or an
 * OpenAI-compatible speech API (URL, key, model from a picker, voice, with the API's voice list to
 * search and pick from).
 */
@Composable
internal fun TtsSettingsCard(
    profilePrefs: SpeechServiceProfilesPreferences,
    activeTtsProfile: SpeechServiceProfilesPreferences.TtsProfile?,
    snackbarHostState: SnackbarHostState,
    ttsProfileError: androidx.compose.runtime.MutableState<String?>
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // All inputs are local to the card and seeded by the effect below; the Save handler is what
    // copies them into the profile.
    val ttsTypeInput = remember { mutableStateOf(VoiceServiceFactory.VoiceServiceType.SIMPLE_TTS) }
    val ttsUrlTemplateInput = remember { mutableStateOf("") }
    val ttsApiKeyInput = remember { mutableStateOf("") }
    val ttsModelInput = remember { mutableStateOf("") }
    val ttsVoiceIdInput = remember { mutableStateOf("") }
    val ttsLocaleTagInput = remember { mutableStateOf("") }
    // The fetched voices, the refreshing flag and the fetch error are handed to the refresh
    // action, then read by the voices dialog, the refresh icon and the error line.
    val openAiVoices = remember { mutableStateOf<List<VoiceService.Voice>>(emptyList()) }
    val openAiVoicesRefreshing = remember { mutableStateOf(false) }
    val openAiVoicesFetchError = remember { mutableStateOf<String?>(null) }
    val openAiShowVoicesDialog = remember { mutableStateOf(false) }
    val openAiVoiceSearchQuery = remember { mutableStateOf("") }
    val simpleTtsShowVoiceDialog = remember { mutableStateOf(false) }
    val openAiShowModelsDialog = remember { mutableStateOf(false) }
    // Keyed on id, settings text and service type, so switching profile, or any stored change to
    // these, reloads every field and replaces unsaved edits.
    LaunchedEffect(activeTtsProfile?.id, activeTtsProfile?.settingsJson, activeTtsProfile?.serviceType) {
        // A null profile or unparseable JSON yields an empty object; optString then returns an
        // empty string for each missing key, so every field is reset rather than left from the
        // previous profile.
        val settings = runCatching { JSONObject(activeTtsProfile?.settingsJson ?: "{}") }.getOrDefault(JSONObject())
        ttsTypeInput.value = VoiceServiceFactory.typeOf(activeTtsProfile)
        ttsUrlTemplateInput.value = settings.optString("urlTemplate")
        ttsApiKeyInput.value = settings.optString("apiKey")
        ttsModelInput.value = settings.optString("modelName")
        ttsVoiceIdInput.value = settings.optString("voiceId")
        ttsLocaleTagInput.value = settings.optString("localeTag")
    }

    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(stringResource(R.string.speech_services_tts_service_type), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            // The row and the radio button both set the type, so tapping the label works like
            // tapping the button. Switching type changes only which fields are shown, and the
            // other type's inputs keep their values.
            listOf(
                VoiceServiceFactory.VoiceServiceType.SIMPLE_TTS to R.string.speech_services_tts_type_simple,
                VoiceServiceFactory.VoiceServiceType.OPENAI_TTS to R.string.speech_services_tts_type_openai
            ).forEach { (type, label) ->
                Row(Modifier.fillMaxWidth().clickable { ttsTypeInput.value = type }, verticalAlignment = Alignment.CenterVertically) {
                    RadioButton(selected = ttsTypeInput.value == type, onClick = { ttsTypeInput.value = type })
                    Text(stringResource(label))
                }
            }
            // Any type other than SIMPLE_TTS shows the OpenAI-compatible fields.
            if (ttsTypeInput.value == VoiceServiceFactory.VoiceServiceType.SIMPLE_TTS) {
                OutlinedTextField(
                    value = ttsLocaleTagInput.value, onValueChange = { ttsLocaleTagInput.value = it }, singleLine = true,
                    label = { Text(stringResource(R.string.speech_services_simple_tts_locale)) },
                    placeholder = { Text(stringResource(R.string.speech_services_simple_tts_locale_follow_system)) },
                    modifier = Modifier.fillMaxWidth()
                )
                // The list button only opens the engine voice dialog; the voices themselves are
                // read when that dialog opens.
                OutlinedTextField(
                    value = ttsVoiceIdInput.value, onValueChange = { ttsVoiceIdInput.value = it }, singleLine = true,
                    label = { Text(stringResource(R.string.speech_services_simple_tts_voice)) },
                    placeholder = { Text(stringResource(R.string.speech_services_simple_tts_voice_default)) }, modifier = Modifier.fillMaxWidth(),
                    trailingIcon = {
                        IconButton(onClick = { simpleTtsShowVoiceDialog.value = true }) {
                            Icon(Icons.Filled.FormatListBulleted, contentDescription = stringResource(R.string.speech_services_simple_tts_voice_select))
                        }
                    }
                )
            } else {
                // The default URL appears only as a placeholder, so an untouched field is saved as
                // an empty urlTemplate.
                OutlinedTextField(
                    value = ttsUrlTemplateInput.value, onValueChange = { ttsUrlTemplateInput.value = it }, singleLine = true,
                    label = { Text(stringResource(R.string.speech_services_tts_url)) },
                    placeholder = { Text(VoiceServiceFactory.DEFAULT_TTS_URL) }, modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = ttsApiKeyInput.value, onValueChange = { ttsApiKeyInput.value = it }, singleLine = true,
                    label = { Text(stringResource(R.string.speech_services_api_key)) }, modifier = Modifier.fillMaxWidth()
                )
                // The model can be typed freely; the drop-down only offers the three fixed names
                // in OPENAI_TTS_MODELS.
                OutlinedTextField(
                    value = ttsModelInput.value, onValueChange = { ttsModelInput.value = it }, singleLine = true,
                    label = { Text(stringResource(R.string.speech_services_model_name)) }, modifier = Modifier.fillMaxWidth(),
                    trailingIcon = {
                        IconButton(onClick = { openAiShowModelsDialog.value = true }) {
                            Icon(Icons.Filled.ArrowDropDown, contentDescription = stringResource(R.string.speech_services_dropdown_expand))
                        }
                    }
                )
                // Edits to this voice field go through VoiceIdChangeHandler with the same voice
                // state, while the engine voice field above assigns the text directly.
                OutlinedTextField(
                    value = ttsVoiceIdInput.value, onValueChange = VoiceIdChangeHandler(ttsVoiceIdInput), singleLine = true,
                    label = { Text(stringResource(R.string.speech_services_tts_voice_id)) }, modifier = Modifier.fillMaxWidth(),
                    trailingIcon = {
                        Row {
                            // The refresh action is given the scope, the refreshing flag, the
                            // error state, the current key and URL inputs, the voice list to fill
                            // and the context; the icon inside is drawn from the refreshing flag.
                            IconButton(onClick = RefreshOpenAiVoicesAction(scope, openAiVoicesRefreshing, openAiVoicesFetchError, ttsApiKeyInput, ttsUrlTemplateInput, openAiVoices, context)) {
                                VoicesRefreshIndicator(openAiVoicesRefreshing)
                            }
                            IconButton(onClick = OpenAiVoicesDialogOpener(openAiShowVoicesDialog)) {
                                Icon(Icons.Filled.FormatListBulleted, contentDescription = stringResource(R.string.speech_services_openai_voices))
                            }
                        }
                    }
                )
                // Shown only while the error state holds a message.
                openAiVoicesFetchError.value?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            }
            // Enabled only when a profile is active; the handler checks again because it captures
            // the profile value of this composition.
            Button(
                enabled = activeTtsProfile != null,
                onClick = {
                    val profile = activeTtsProfile ?: return@Button
                    val settings = JSONObject()
                        .put("urlTemplate", ttsUrlTemplateInput.value.trim()).put("apiKey", ttsApiKeyInput.value.trim())
                        .put("modelName", ttsModelInput.value.trim()).put("voiceId", ttsVoiceIdInput.value.trim())
                        .put("localeTag", ttsLocaleTagInput.value.trim())
                    scope.launch {
                        try {
                            // The service type is stored as the enum constant's name next to the
                            // settings JSON. That JSON holds all five trimmed keys whatever the
                            // type, so values entered for the other type survive a save.
                            profilePrefs.updateTtsProfile(profile.copy(serviceType = ttsTypeInput.value.name, settingsJson = settings.toString()))
                            // Runs only after the profile update has returned without throwing,
                            // and before the error is cleared.
                            VoiceServiceFactory.resetInstance()
                            ttsProfileError.value = null
                            // showSnackbar suspends until the snackbar is dismissed or times out,
                            // which holds this coroutine, not the UI.
                            snackbarHostState.showSnackbar(context.getString(R.string.speech_services_saved))
                        } catch (e: Exception) {
                            AppLogger.e("SpeechServicesSettings", "Failed to save TTS settings", e)
                            // An exception without a message sets the error state to null, the
                            // same value a successful save leaves.
                            ttsProfileError.value = e.message
                        }
                    }
                }
            ) { Text(stringResource(R.string.save)) }
        }
    }

    if (openAiShowVoicesDialog.value) {
        // The voice list is filtered on each recomposition: a blank trimmed query keeps every
        // voice, and otherwise a voice matches when its name or its id contains the query,
        // ignoring case.
        val query = openAiVoiceSearchQuery.value.trim()
        val filtered = openAiVoices.value.filter { query.isEmpty() || it.name.contains(query, true) || it.id.contains(query, true) }
        AlertDialog(
            onDismissRequest = { openAiShowVoicesDialog.value = false },
            title = { Text(stringResource(R.string.speech_services_openai_voices)) },
            text = { VoiceSearchColumn(filtered, openAiVoiceSearchQuery, ttsVoiceIdInput, openAiShowVoicesDialog) },
            confirmButton = { TextButton(onClick = { openAiShowVoicesDialog.value = false }) { Text(stringResource(R.string.cancel)) } }
        )
    }
    if (simpleTtsShowVoiceDialog.value) {
        // The device engine's voices, read once the dialog opens.
        val voices by produceState<List<VoiceService.Voice>>(emptyList()) {
            // The engine service gets the locale tag typed at the moment the dialog opens.
            // produceState has no keys, so editing the locale while the dialog is open does not
            // reload the list, while closing and reopening does.
            val service = AndroidTtsVoiceService(context, ttsLocaleTagInput.value)
            // finally shuts the service down whether or not reading the voices throws; until a
            // value arrives the list stays empty.
            try { value = service.getAvailableVoices() } finally { service.shutdown() }
        }
        AlertDialog(
            onDismissRequest = { simpleTtsShowVoiceDialog.value = false },
            title = { Text(stringResource(R.string.speech_services_simple_tts_voice_select)) },
            text = {
                LazyColumn(Modifier.heightIn(max = 360.dp)) {
                    // Voice ids serve as list keys, so they must be unique within the list.
                    items(voices, key = { it.id }) { voice ->
                        TextButton(onClick = SelectVoiceAction(voice, ttsVoiceIdInput, ttsLocaleTagInput, simpleTtsShowVoiceDialog)) { VoiceButtonLabel(voice)(this) }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { simpleTtsShowVoiceDialog.value = false }) { Text(stringResource(R.string.cancel)) } }
        )
    }
    if (openAiShowModelsDialog.value) {
        // Called through its own invoke: the class is no compiled composable function value.
        val modelItem = OpenAiTtsModelItemContent(OPENAI_TTS_MODELS, ttsModelInput, openAiShowModelsDialog)
        AlertDialog(
            onDismissRequest = { openAiShowModelsDialog.value = false },
            title = { Text(stringResource(R.string.speech_services_model_name)) },
            text = {
                LazyColumn {
                    // The item count comes from the same fixed model list that the key and
                    // content-type helpers receive, so every index they get is within range.
                    items(
                        OPENAI_TTS_MODELS.size,
                        key = ModelPickerKey({ it.id }, OPENAI_TTS_MODELS),
                        contentType = ModelPickerContentType(ModelPickerDefaultKey, OPENAI_TTS_MODELS)
                    ) { modelItem(this, it) }
                }
            },
            confirmButton = { TextButton(onClick = { openAiShowModelsDialog.value = false }) { Text(stringResource(R.string.cancel)) } }
        )
    }
}
