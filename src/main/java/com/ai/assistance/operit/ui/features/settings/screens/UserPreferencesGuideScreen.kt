/*
 * Lets the user fill in one preference profile: birth date, gender, three tag groups, occupation
 * and AI style. The screen loads the stored profile once per id into edit states. It keeps each
 * tag selection as a set and mirrors the personality and identity sets, and a non-empty AI style
 * set, into comma-joined text states. Dialogs add a custom tag or pick a date. saveUserPreferences
 * copies the edit states into the profile and stores it, while ModernPreferenceCategoryItem and
 * TagChooser draw single fields and tag groups.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.PreferenceProfile
import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import com.ai.assistance.operit.data.preferences.preferencesManager
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Splits on commas, trims each part and drops blanks and duplicates: " calm, ,curious,calm " gives
 * {calm, curious}. It reverses the ", " join used for the edit texts.
 */
private fun splitTags(text: String): Set<String> = text.split(',').map { it.trim() }.filter { it.isNotEmpty() }.toSet()

/** Stores the edited fields into the selected profile (now initialised) and leaves edit mode. */
internal fun saveUserPreferences(
    scope: CoroutineScope,
    selectedProfile: MutableState<PreferenceProfile?>,
    editBirthDate: MutableState<Long>,
    editGender: MutableState<String>,
    editPersonality: MutableState<String>,
    editIdentity: MutableState<String>,
    editOccupation: MutableState<String>,
    editAiStyle: MutableState<String>,
    editMode: MutableState<Boolean>
) {
    // Nothing happens until a profile has been loaded.
    val profile = selectedProfile.value ?: return
    // Occupation and AI style are trimmed here and the tag texts are stored as joined. Birth date
    // is stored as raw millis, and this screen treats 0 as unset.
    val updated = profile.copy(
        birthDate = editBirthDate.value,
        gender = editGender.value,
        personality = editPersonality.value,
        identity = editIdentity.value,
        occupation = editOccupation.value.trim(),
        aiStyle = editAiStyle.value.trim(),
        isInitialized = true
    )
    // The selected profile and edit mode change only after updateProfile returns, so an exception
    // leaves the screen in edit mode with the old profile.
    scope.launch {
        preferencesManager.updateProfile(updated)
        selectedProfile.value = updated
        editMode.value = false
    }
}

/** One preference field: title, saved value, an edit box in edit mode, and its lock. */
@Composable
internal fun ModernPreferenceCategoryItem(
    title: String,
    subtitle: String,
    value: String,
    onValueChange: (String) -> Unit,
    isLocked: Boolean,
    onLockToggle: (Boolean) -> Unit,
    isEditing: Boolean,
    icon: ImageVector
) {
    ElevatedCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(icon, null, Modifier.size(20.dp))
                Column(Modifier.weight(1f).padding(start = 8.dp)) {
                    Text(title, style = MaterialTheme.typography.titleSmall)
                    Text(subtitle, style = MaterialTheme.typography.bodySmall)
                }
                // The lock button passes the inverted current state; what is stored is up to the
                // caller.
                IconButton(onClick = { onLockToggle(!isLocked) }) {
                    Icon(if (isLocked) Icons.Default.Lock else Icons.Default.LockOpen, stringResource(R.string.preference_lock))
                }
            }
            // The value is visible only inside this box, so outside edit mode, or while the field
            // is locked, the card shows just its header row.
            if (isEditing && !isLocked) {
                OutlinedTextField(value, onValueChange, Modifier.fillMaxWidth(), singleLine = true)
            }
        }
    }
}

/**
 * Draws one tag group as filter chips in a flowing row, followed by an add button that calls
 * onAddCustom. Built-in options come first, then custom tags not already among them, and tapping a
 * chip adds it to or removes it from the selected set. When chips is passed, it draws the chips
 * instead, and the options and sets are not used here.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun TagChooser(
    title: String,
    options: List<String>,
    selected: MutableState<Set<String>>,
    custom: MutableState<Set<String>>,
    chips: IdentityChips? = null,
    onAddCustom: () -> Unit
) {
    Column {
        Text(title, style = MaterialTheme.typography.titleSmall)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Example: options [calm, curious] with custom {curious, shy} give the chips calm,
            // curious and shy, because distinct drops the repeat.
            if (chips != null) chips(this) else (options + custom.value).distinct().forEach { tag ->
                FilterChip(
                    selected = tag in selected.value,
                    onClick = { selected.value = if (tag in selected.value) selected.value - tag else selected.value + tag },
                    label = { Text(tag) }
                )
            }
            // The add button follows the chips in both branches.
            TextButton(onClick = onAddCustom) { Text(stringResource(R.string.add_custom_tag)) }
        }
    }
}

/**
 * The configuration wizard of one user configuration: birth date, gender, personality / identity /
 * AI-style tags with custom ones, occupation, AI style, each field lockable; saved into the profile.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UserPreferencesGuideScreen(profileName: String, profileId: String) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered, so one manager instance serves every recomposition.
    val manager = remember { UserPreferencesManager.getInstance(context) }
    val selectedProfile = remember { mutableStateOf<PreferenceProfile?>(null) }
    val editBirthDate = remember { mutableStateOf(0L) }
    val editGender = remember { mutableStateOf("") }
    val editPersonality = remember { mutableStateOf("") }
    val editIdentity = remember { mutableStateOf("") }
    val editOccupation = remember { mutableStateOf("") }
    val editAiStyle = remember { mutableStateOf("") }
    // Edit mode starts on, so the fields are editable on first display; a successful save turns it
    // off.
    val editMode = remember { mutableStateOf(true) }
    // Lock states are an empty map until the flow first emits.
    val categoryLockStatus = manager.categoryLockStatusFlow.collectAsState(initial = emptyMap())
    val selectedPersonality = remember { mutableStateOf<Set<String>>(emptySet()) }
    val customPersonalityTags = remember { mutableStateOf<Set<String>>(emptySet()) }
    val selectedIdentity = remember { mutableStateOf<Set<String>>(emptySet()) }
    val customIdentityTags = remember { mutableStateOf<Set<String>>(emptySet()) }
    val selectedAiStyleTags = remember { mutableStateOf<Set<String>>(emptySet()) }
    val customAiStyleTags = remember { mutableStateOf<Set<String>>(emptySet()) }
    val showCustomTagDialog = remember { mutableStateOf(false) }
    val newTagText = remember { mutableStateOf("") }
    val currentTagCategory = remember { mutableStateOf("") }
    val showDatePicker = remember { mutableStateOf(false) }
    // Option labels are read from string resources on every composition, so the built-in sets
    // follow the current language, and a stored tag in another language counts as custom.
    val personalityOptions = listOf(stringResource(R.string.personality_calm), stringResource(R.string.personality_outgoing), stringResource(R.string.personality_curious))
    val identityOptions = listOf(stringResource(R.string.identity_student), stringResource(R.string.identity_developer), stringResource(R.string.identity_designer))
    val aiStyleOptions = listOf(stringResource(R.string.ai_style_concise), stringResource(R.string.ai_style_detailed), stringResource(R.string.ai_style_humorous))
    val genders = listOf(stringResource(R.string.gender_male), stringResource(R.string.gender_female), stringResource(R.string.gender_other))

    // Loads once per profileId from the first value of the flow; later changes to the stored
    // profile are not picked up while the id stays the same.
    LaunchedEffect(profileId) {
        val stored = manager.getUserPreferencesFlow(profileId).first()
        // An uninitialised profile takes the passed name when that name is not blank, so a fresh
        // profile is saved under it.
        val profile = if (!stored.isInitialized && profileName.isNotBlank()) stored.copy(name = profileName) else stored
        selectedProfile.value = profile
        editBirthDate.value = profile.birthDate
        editGender.value = profile.gender
        editOccupation.value = profile.occupation
        // The AI style is loaded as plain text, while its tag set starts empty, so no AI style
        // chip is selected after loading.
        editAiStyle.value = profile.aiStyle
        selectedPersonality.value = splitTags(profile.personality)
        // Custom tags are the selected ones outside the built-in options: a stored "calm, night
        // owl" with calm built in gives custom {night owl}, which keeps it shown as a chip.
        customPersonalityTags.value = selectedPersonality.value - personalityOptions.toSet()
        selectedIdentity.value = splitTags(profile.identity)
        customIdentityTags.value = selectedIdentity.value - identityOptions.toSet()
    }
    // Each effect is keyed on its set value, so assigning a new set to the state restarts it and
    // rewrites the joined text.
    LaunchedEffect(selectedPersonality.value) { editPersonality.value = selectedPersonality.value.joinToString(", ") }
    LaunchedEffect(selectedIdentity.value) { editIdentity.value = selectedIdentity.value.joinToString(", ") }
    // Only a non-empty AI style selection overwrites the text, so text loaded from the profile
    // survives until a tag is picked, and removing every tag leaves the last joined text in place.
    LaunchedEffect(selectedAiStyleTags.value) {
        if (selectedAiStyleTags.value.isNotEmpty()) editAiStyle.value = selectedAiStyleTags.value.joinToString(", ")
    }
    // Records which tag group the custom tag dialog serves before opening it; the dialog's confirm
    // handler is given this category together with the set pairs of all three groups.
    fun addCustom(category: String) {
        currentTagCategory.value = category
        showCustomTagDialog.value = true
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The header shows the name passed in, not the loaded profile's name.
        item { Text(profileName, style = MaterialTheme.typography.titleLarge) }
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.birth_date), modifier = Modifier.weight(1f))
                TextButton(onClick = { showDatePicker.value = true }) {
                    // Only a positive millisecond value is formatted, with the default locale's
                    // date format; 0 shows the not-set label.
                    Text(
                        if (editBirthDate.value > 0) DateFormat.getDateInstance().format(Date(editBirthDate.value))
                        else stringResource(R.string.not_set)
                    )
                }
            }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.gender))
                // Gender is single-choice by exact label match, so a stored value that is not one
                // of the current labels selects no chip until one is tapped.
                genders.forEach { g ->
                    FilterChip(selected = editGender.value == g, onClick = { editGender.value = g }, label = { Text(g) })
                }
            }
        }
        item {
            TagChooser(stringResource(R.string.personality), personalityOptions, selectedPersonality, customPersonalityTags) { addCustom("personality") }
        }
        item {
            // Identity passes IdentityChips, built from the same options and sets, so its chips
            // come from that object rather than from TagChooser's own loop.
            TagChooser(stringResource(R.string.identity), identityOptions, selectedIdentity, customIdentityTags,
                IdentityChips(identityOptions, selectedIdentity, customIdentityTags)) { addCustom("identity") }
        }
        // Occupation, AI style, the save button and the saved notice appear only once the profile
        // has loaded; until then the list ends at identity.
        selectedProfile.value?.let { profile ->
            item { with(OccupationItemContent(profile, editOccupation, categoryLockStatus, scope, editMode)) { invoke() } }
            item {
                TagChooser(stringResource(R.string.ai_style), aiStyleOptions, selectedAiStyleTags, customAiStyleTags) { addCustom("aiStyle") }
            }
            // The AI style item, like the occupation item, gets the profile, its edit state, the
            // lock map, the scope and the edit-mode flag.
            item { with(AiStyleItemContent(profile, editAiStyle, categoryLockStatus, scope, editMode)) { invoke() } }
            // The save item is given the same states that saveUserPreferences takes, in the same
            // order.
            item {
                with(
                    SaveButtonItemContent(
                        scope, selectedProfile, editBirthDate, editGender, editPersonality, editIdentity,
                        editOccupation, editAiStyle, editMode
                    )
                ) { invoke() }
            }
            // Shown once a save has switched edit mode off.
            if (!editMode.value) item { Text(stringResource(R.string.settings_saved), color = MaterialTheme.colorScheme.primary) }
        }
    }

    // Cancel and a dismiss outside the dialog both use DismissCustomTagDialog with the same two
    // states; typing goes through LimitTagText.
    if (showCustomTagDialog.value) {
        AlertDialog(
            onDismissRequest = DismissCustomTagDialog(newTagText, showCustomTagDialog),
            title = { Text(stringResource(R.string.add_custom_tag)) },
            text = { OutlinedTextField(value = newTagText.value, onValueChange = LimitTagText(newTagText), singleLine = true) },
            confirmButton = {
                TextButton(
                    onClick = AddCustomTag(
                        newTagText, currentTagCategory, customPersonalityTags, selectedPersonality, customIdentityTags,
                        selectedIdentity, customAiStyleTags, selectedAiStyleTags, showCustomTagDialog
                    )
                ) { Text(stringResource(R.string.confirm)) }
            },
            dismissButton = { TextButton(onClick = DismissCustomTagDialog(newTagText, showCustomTagDialog)) { Text(stringResource(R.string.cancel)) } }
        )
    }
    if (showDatePicker.value) {
        // The picker starts with no selection when no birth date is set, since takeIf turns 0 into
        // null.
        val datePickerState = rememberDatePickerState(initialSelectedDateMillis = editBirthDate.value.takeIf { it > 0 })
        // Confirming is handled by ConfirmBirthDate, which gets the picker state, the birth date
        // state and the dialog flag.
        DatePickerDialog(
            onDismissRequest = DismissDatePicker(showDatePicker),
            confirmButton = { TextButton(onClick = ConfirmBirthDate(datePickerState, editBirthDate, showDatePicker)) { Text(stringResource(R.string.confirm)) } },
            dismissButton = { TextButton(onClick = DismissDatePicker(showDatePicker)) { Text(stringResource(R.string.cancel)) } }
        ) { DatePicker(state = datePickerState) }
    }
}
