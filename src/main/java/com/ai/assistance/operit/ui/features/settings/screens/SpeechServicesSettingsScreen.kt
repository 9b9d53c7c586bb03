/*
 * Holds the speech services settings screen and the small pieces it is built from. The screen
 * collects the profile lists and current ids from SpeechServiceProfilesPreferences and finds the
 * active TTS and STT profiles by id. It copies the active STT profile's stored type and fields
 * into local input states, and the Save button writes those inputs back through saveSttSettings.
 * Profile buttons only set dialog flags and pending ids; the dialogs drawn after the main Box run
 * the create, rename and delete work in the screen's coroutine scope. Errors go to one text state
 * per profile kind, and success notes go to a shared snackbar.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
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
import com.ai.assistance.operit.api.speech.SpeechServiceFactory
import com.ai.assistance.operit.data.preferences.SpeechServiceProfilesPreferences
import com.ai.assistance.operit.data.preferences.SpeechServicesPreferences
import com.ai.assistance.operit.util.AppLogger
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Settings of the active STT profile as stored in its settingsJson. */
internal fun sttProfileSettings(profile: SpeechServiceProfilesPreferences.SttProfile?): Triple<String, String, String> {
    // A null profile is read as "{}", and unparsable or non-object JSON falls back to an empty
    // object, so both give three empty strings. A settingsJson of {"endpointUrl":"u"} gives ("u",
    // "", "").
    val obj = runCatching { Json.parseToJsonElement(profile?.settingsJson ?: "{}").jsonObject }.getOrNull() ?: JsonObject(emptyMap())
    // A missing key reads as an empty string.
    fun field(name: String) = obj[name]?.jsonPrimitive?.content ?: ""
    // The order matters because the screen destructures these as url, key, model.
    return Triple(field("endpointUrl"), field("apiKey"), field("modelName"))
}

/** Stores the STT service type and its fields in the active STT profile and as the current type. */
internal suspend fun saveSttSettings(
    profilePrefs: SpeechServiceProfilesPreferences,
    speechPrefs: SpeechServicesPreferences,
    activeSttProfile: SpeechServiceProfilesPreferences.SttProfile,
    type: SpeechServiceFactory.SpeechServiceType,
    endpointUrl: String,
    apiKey: String,
    modelName: String
) {
    // Fields are trimmed here, so the stored settingsJson never carries the input's outer spaces.
    // The key names must match the ones sttProfileSettings reads.
    val settings = JsonObject(
        mapOf(
            "endpointUrl" to JsonPrimitive(endpointUrl.trim()),
            "apiKey" to JsonPrimitive(apiKey.trim()),
            "modelName" to JsonPrimitive(modelName.trim())
        )
    )
    // Writes a copy of the given profile, so its id and name stay as they were while the type is
    // stored by enum name.
    val active = profilePrefs.updateSttProfile(activeSttProfile.copy(serviceType = type.name, settingsJson = settings.toString()))
    // The type goes to SpeechServicesPreferences only when updateSttProfile returns true.
    if (active) speechPrefs.saveSttServiceType(type)
    // Runs after every save, whether or not the type was stored as the current one.
    SpeechServiceFactory.resetInstance()
}

/**
 * Speech services: named TTS and STT profiles (create from the active one, rename, select, delete),
 * the TTS service of the active profile (with the voice list of a speech API) and the STT service
 * of the active profile (on-device, OpenAI-compatible or Deepgram endpoint).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SpeechServicesSettingsScreen() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered so that the preference objects are built once for this composition, not on each
    // recomposition.
    val profilePrefs = remember { SpeechServiceProfilesPreferences(context) }
    val speechPrefs = remember { SpeechServicesPreferences(context) }
    val snackbarHostState = remember { SnackbarHostState() }

    val ttsProfiles by profilePrefs.ttsProfilesFlow.collectAsState(initial = emptyList())
    val sttProfiles by profilePrefs.sttProfilesFlow.collectAsState(initial = emptyList())
    // Until the flows emit, the ids are "" and the lists are empty. No active profile is found
    // then, so the Save button is disabled and the rename dialogs cannot open.
    val currentTtsId by profilePrefs.currentTtsProfileIdFlow.collectAsState(initial = "")
    val currentSttId by profilePrefs.currentSttProfileIdFlow.collectAsState(initial = "")
    // Null when the current id names no profile in the list, and the code below handles that case.
    val activeTtsProfile = ttsProfiles.firstOrNull { it.id == currentTtsId }
    val activeSttProfile = sttProfiles.firstOrNull { it.id == currentSttId }

    val ttsProfileError = remember { mutableStateOf<String?>(null) }
    val sttProfileError = remember { mutableStateOf<String?>(null) }
    val showCreateTtsProfileDialog = remember { mutableStateOf(false) }
    val showCreateSttProfileDialog = remember { mutableStateOf(false) }
    val showRenameTtsProfileDialog = remember { mutableStateOf(false) }
    val showRenameSttProfileDialog = remember { mutableStateOf(false) }
    val renameTtsProfileName = remember { mutableStateOf("") }
    val renameSttProfileName = remember { mutableStateOf("") }
    // One name state serves both create dialogs; each Create button clears it before its dialog
    // opens.
    val newProfileName = remember { mutableStateOf("") }
    // A non-null id opens the confirm dialog for that profile through the lookups at the end of
    // the screen.
    val ttsProfilePendingDeletionId = remember { mutableStateOf<String?>(null) }
    val sttProfilePendingDeletionId = remember { mutableStateOf<String?>(null) }

    // SHERPA_NCNN is only the first-frame value; the effect below replaces it once an active STT
    // profile exists.
    val sttServiceTypeInput = remember { mutableStateOf(SpeechServiceFactory.SpeechServiceType.SHERPA_NCNN) }
    val sttDropdownExpanded = remember { mutableStateOf(false) }
    val sttEndpointUrlInput = remember { mutableStateOf("") }
    val sttApiKeyInput = remember { mutableStateOf("") }
    val sttModelNameInput = remember { mutableStateOf("") }
    // Keyed on the id and the stored JSON. Switching profile or saving a change reloads the inputs
    // and discards unsaved edits, while typing alone does not re-run it.
    LaunchedEffect(activeSttProfile?.id, activeSttProfile?.settingsJson) {
        if (activeSttProfile == null) return@LaunchedEffect
        // A profile with a blank type takes the type currently stored in
        // SpeechServicesPreferences, read once from its flow.
        sttServiceTypeInput.value = SpeechServicesPreferences.parseSttServiceType(activeSttProfile.serviceType.ifBlank { speechPrefs.sttServiceTypeFlow.first().name })
        val (url, key, model) = sttProfileSettings(activeSttProfile)
        sttEndpointUrlInput.value = url
        sttApiKeyInput.value = key
        sttModelNameInput.value = model
    }

    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            ProfileListCard(
                title = stringResource(R.string.speech_services_tts_profiles),
                profiles = ttsProfiles.map { it.id to it.name },
                currentId = currentTtsId,
                error = ttsProfileError.value,
                onSelect = { id -> scope.launch { selectTtsProfile(profilePrefs, id, ttsProfileError) } },
                onCreate = { newProfileName.value = ""; showCreateTtsProfileDialog.value = true },
                onRename = { renameTtsProfileName.value = activeTtsProfile?.name ?: ""; showRenameTtsProfileDialog.value = true },
                onDelete = { id -> ttsProfilePendingDeletionId.value = id }
            )
            ProfileListCard(
                title = stringResource(R.string.speech_services_stt_profiles),
                profiles = sttProfiles.map { it.id to it.name },
                currentId = currentSttId,
                error = sttProfileError.value,
                onSelect = { id ->
                    scope.launch {
                        // STT selection is done inline. On success the factory instance is reset
                        // and the error is cleared; any failure is logged and its message is shown
                        // in the card.
                        try {
                            profilePrefs.selectSttProfile(id)
                            SpeechServiceFactory.resetInstance()
                            sttProfileError.value = null
                        } catch (e: Exception) {
                            AppLogger.e("SpeechServicesSettings", "Failed to select STT profile", e)
                            sttProfileError.value = e.message
                        }
                    }
                },
                onCreate = { newProfileName.value = ""; showCreateSttProfileDialog.value = true },
                onRename = { renameSttProfileName.value = activeSttProfile?.name ?: ""; showRenameSttProfileDialog.value = true },
                onDelete = { id -> sttProfilePendingDeletionId.value = id }
            )
            // The TTS card shares the snackbar and the TTS error state with the profile list above
            // it.
            TtsSettingsCard(profilePrefs, activeTtsProfile, snackbarHostState, ttsProfileError)
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp)) {
                    ExposedDropdownMenuBox(
                        expanded = sttDropdownExpanded.value,
                        onExpandedChange = { sttDropdownExpanded.value = it }
                    ) {
                        SttDropdownMenuContent(sttServiceTypeInput, sttDropdownExpanded)
                    }
                    // OPENAI_STT shows SttSettingsFieldsContent and DEEPGRAM_STT shows
                    // SttConfigColumn, both fed the same three input states. Any other type shows
                    // no fields, yet Save still stores whatever those states hold.
                    if (sttServiceTypeInput.value == SpeechServiceFactory.SpeechServiceType.OPENAI_STT) {
                        SttSettingsFieldsContent(sttEndpointUrlInput, sttApiKeyInput, sttModelNameInput)
                    }
                    AnimatedVisibility(visible = sttServiceTypeInput.value == SpeechServiceFactory.SpeechServiceType.DEEPGRAM_STT) {
                        SttConfigColumn(sttEndpointUrlInput, sttApiKeyInput, sttModelNameInput)
                    }
                    // Disabled while there is no active profile. The profile is captured at click
                    // time, and the inputs are read when the coroutine runs.
                    Button(
                        modifier = Modifier.padding(top = 12.dp),
                        enabled = activeSttProfile != null,
                        onClick = {
                            val profile = activeSttProfile ?: return@Button
                            scope.launch {
                                // The error is cleared and the snackbar is shown only after
                                // saveSttSettings returns; on failure only the error text appears.
                                try {
                                    saveSttSettings(profilePrefs, speechPrefs, profile, sttServiceTypeInput.value, sttEndpointUrlInput.value, sttApiKeyInput.value, sttModelNameInput.value)
                                    sttProfileError.value = null
                                    snackbarHostState.showSnackbar(context.getString(R.string.speech_services_saved))
                                } catch (e: Exception) {
                                    AppLogger.e("SpeechServicesSettings", "Failed to save STT settings", e)
                                    sttProfileError.value = e.message
                                }
                            }
                        }
                    ) { Text(stringResource(R.string.save)) }
                }
            }
        }
        // Drawn after the column inside the Box, so it sits on top of the scrolled content.
        SnackbarHost(snackbarHostState, modifier = Modifier.align(Alignment.BottomCenter))
    }

    // The dialogs appear whenever their flag is true, and each action is given its dialog flag and
    // error state.
    if (showCreateTtsProfileDialog.value) {
        ProfileNameDialog(newProfileName, onDismiss = { showCreateTtsProfileDialog.value = false }) {
            // CreateTtsProfileAction builds a suspend function that is invoked at once, and the
            // name is read at confirm time.
            scope.launch { CreateTtsProfileAction(profilePrefs, newProfileName.value, activeTtsProfile, snackbarHostState, context, ttsProfileError, showCreateTtsProfileDialog)() }
        }
    }
    if (showCreateSttProfileDialog.value) {
        ProfileNameDialog(newProfileName, onDismiss = { showCreateSttProfileDialog.value = false }) {
            scope.launch { CreateSttProfileAction(profilePrefs, newProfileName.value, activeSttProfile, snackbarHostState, context, sttProfileError, showCreateSttProfileDialog)() }
        }
    }
    // The rename dialogs also need an active profile. If that profile disappears while a dialog is
    // open, the dialog is no longer drawn, though its flag stays set.
    if (showRenameTtsProfileDialog.value && activeTtsProfile != null) {
        ProfileNameDialog(renameTtsProfileName, onDismiss = { showRenameTtsProfileDialog.value = false }) {
            scope.launch { RenameTtsProfileAction(profilePrefs, activeTtsProfile, renameTtsProfileName.value, snackbarHostState, context, ttsProfileError, showRenameTtsProfileDialog, renameTtsProfileName)() }
        }
    }
    if (showRenameSttProfileDialog.value && activeSttProfile != null) {
        ProfileNameDialog(renameSttProfileName, onDismiss = { showRenameSttProfileDialog.value = false }) {
            scope.launch { renameSttProfile(profilePrefs, activeSttProfile, renameSttProfileName.value, snackbarHostState, context, sttProfileError, showRenameSttProfileDialog, renameSttProfileName) }
        }
    }
    // The pending id is resolved against the current list on each composition. A profile removed
    // in the meantime therefore closes its dialog without clearing the id.
    ttsProfiles.firstOrNull { it.id == ttsProfilePendingDeletionId.value }?.let { pending ->
        ConfirmDeleteProfileDialog(pending.name, onDismiss = { ttsProfilePendingDeletionId.value = null }) {
            scope.launch { deleteTtsProfile(profilePrefs, pending, snackbarHostState, context, ttsProfileError, ttsProfilePendingDeletionId) }
        }
    }
    sttProfiles.firstOrNull { it.id == sttProfilePendingDeletionId.value }?.let { pending ->
        ConfirmDeleteProfileDialog(pending.name, onDismiss = { sttProfilePendingDeletionId.value = null }) {
            scope.launch { deleteSttProfile(profilePrefs, pending, snackbarHostState, context, sttProfileError, sttProfilePendingDeletionId) }
        }
    }
}

/**
 * Lists profiles as (id, name) pairs with a radio button each, and tapping either the row or the
 * radio selects that profile.
 */
@Composable
private fun ProfileListCard(
    title: String,
    profiles: List<Pair<String, String>>,
    currentId: String,
    error: String?,
    onSelect: (String) -> Unit,
    onCreate: () -> Unit,
    onRename: () -> Unit,
    onDelete: (String) -> Unit
) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            profiles.forEach { (id, name) ->
                Row(
                    modifier = Modifier.fillMaxWidth().clickable { onSelect(id) },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    RadioButton(selected = id == currentId, onClick = { onSelect(id) })
                    Text(name, modifier = Modifier.weight(1f))
                    // There is no Delete button for the current profile, so the active one can
                    // only be removed after another profile is selected.
                    if (id != currentId) TextButton(onClick = { onDelete(id) }) { Text(stringResource(R.string.delete)) }
                }
            }
            // The error appears under the list, above Create and Rename.
            error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            Row {
                TextButton(onClick = onCreate) { Text(stringResource(R.string.create)) }
                // Rename takes no id; the screen decides which profile it renames.
                TextButton(onClick = onRename) { Text(stringResource(R.string.rename)) }
            }
        }
    }
}

@Composable
private fun ProfileNameDialog(name: MutableState<String>, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.speech_services_profile_name)) },
        text = { OutlinedTextField(value = name.value, onValueChange = { name.value = it }, singleLine = true) },
        confirmButton = { TextButton(onClick = onConfirm, enabled = name.value.isNotBlank()) { Text(stringResource(R.string.confirm)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } }
    )
}

@Composable
private fun ConfirmDeleteProfileDialog(name: String, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    // Confirming does not close the dialog by itself; closing is left to the states the caller
    // clears.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.delete)) },
        text = { Text(name) },
        confirmButton = { TextButton(onClick = onConfirm) { Text(stringResource(R.string.confirm)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } }
    )
}
