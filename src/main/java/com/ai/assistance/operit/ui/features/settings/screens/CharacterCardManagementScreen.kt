/*
 * Compose screen with three tabs for character cards, character groups and prompt tags. The top
 * composable creates the managers once and keeps the shared states: card list, active card, edit
 * fields, tags and groups. It reloads all of them in one LaunchedEffect keyed on refreshTrigger.
 * The tabs write through a manager inside a coroutine and then increment refreshTrigger, which
 * re-runs that effect. Which card or group is marked active comes from ActivePromptManager's flow,
 * not from the reloaded active-card state. Dialogs are driven by nullable or boolean states:
 * setting a card, group or tag opens its editor, and clearing it closes the editor.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.foundation.Image
import androidx.compose.ui.graphics.asImageBitmap
import android.graphics.Bitmap
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.ActivePrompt
import com.ai.assistance.operit.data.model.CharacterCard
import com.ai.assistance.operit.data.model.CharacterGroupCard
import com.ai.assistance.operit.data.model.GroupMemberConfig
import com.ai.assistance.operit.data.model.PromptTag
import com.ai.assistance.operit.data.preferences.ActivePromptManager
import com.ai.assistance.operit.data.preferences.CharacterCardManager
import com.ai.assistance.operit.data.preferences.CharacterGroupCardManager
import com.ai.assistance.operit.data.preferences.PromptTagManager
import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import com.ai.assistance.operit.ui.features.settings.components.CharacterCardDialog
import kotlinx.coroutines.launch

/**
 * Character cards, character groups and prompt tags, one tab each: create, edit, activate,
 * duplicate and delete cards and groups; add, edit, delete and import tags.
 */
@Composable
fun CharacterCardManagementScreen(onGeneratePersona: () -> Unit = {}) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember keeps each manager across recompositions instead of fetching or building it again
    // every time the screen redraws.
    val characterCardManager = remember { CharacterCardManager.getInstance(context) }
    val groupManager = remember { CharacterGroupCardManager.getInstance(context) }
    val promptTagManager = remember { PromptTagManager.getInstance(context) }
    val userPreferencesManager = remember { UserPreferencesManager.getInstance(context) }
    val activePromptManager = remember { ActivePromptManager(context) }

    // The tabs end their saves, deletes, imports and activations by incrementing this counter,
    // which restarts the LaunchedEffect below.
    val refreshTrigger = remember { mutableStateOf(0) }
    val allCharacterCards = remember { mutableStateOf<List<CharacterCard>>(emptyList()) }
    // Before the first refresh completes, these hold the default card id and a card with an empty
    // name.
    val activeCardId = remember { mutableStateOf(CharacterCardManager.DEFAULT_CHARACTER_CARD_ID) }
    val activeCard = remember { mutableStateOf(CharacterCard(id = CharacterCardManager.DEFAULT_CHARACTER_CARD_ID, name = "")) }
    val editName = remember { mutableStateOf("") }
    val editDescription = remember { mutableStateOf("") }
    val editCharacterSetting = remember { mutableStateOf("") }
    val editOpeningStatement = remember { mutableStateOf("") }
    val editOtherContent = remember { mutableStateOf("") }
    val editAdvancedCustomPrompt = remember { mutableStateOf("") }
    val editMarks = remember { mutableStateOf("") }
    val allTags = remember { mutableStateOf<List<PromptTag>>(emptyList()) }
    val groups = remember { mutableStateOf<List<CharacterGroupCard>>(emptyList()) }
    // Until the flow emits, the default card id counts as the active prompt.
    val activePrompt by activePromptManager.activePromptFlow
        .collectAsState(initial = ActivePrompt.CharacterCard(CharacterCardManager.DEFAULT_CHARACTER_CARD_ID))
    // Tab index: 0 shows cards, 1 shows groups, and any other value shows tags.
    var selectedTab by remember { mutableStateOf(0) }

    // Keyed on the counter's value, so each increment cancels a reload still in progress and
    // starts a new one; the first run happens when the screen enters composition.
    LaunchedEffect(refreshTrigger.value) {
        refreshData(
            scope, characterCardManager, allCharacterCards, activeCardId, activeCard, editName, editDescription,
            editCharacterSetting, editOpeningStatement, editOtherContent, editAdvancedCustomPrompt, editMarks
        )
        // Tags and groups load after the card data in the same coroutine, so they appear only once
        // the card refresh has finished.
        allTags.value = promptTagManager.getAllTags()
        groups.value = groupManager.getAllCharacterGroupCards()
    }

    Column(Modifier.fillMaxSize()) {
        TabRow(selectedTabIndex = selectedTab) {
            Tab(selected = selectedTab == 0, onClick = { selectedTab = 0 }, text = { Text(stringResource(R.string.character_cards_tab)) })
            Tab(selected = selectedTab == 1, onClick = { selectedTab = 1 }, text = { Text(stringResource(R.string.character_groups_tab)) })
            Tab(selected = selectedTab == 2, onClick = { selectedTab = 2 }, text = { Text(stringResource(R.string.prompt_tags_tab)) })
        }
        when (selectedTab) {
            // The cards tab gets the MutableState objects themselves, not their values, and passes
            // them on to its create-card button.
            0 -> CharacterCardsTab(
                characterCardManager, userPreferencesManager, activePromptManager, activePrompt, refreshTrigger,
                allCharacterCards, activeCardId, activeCard, editName, editDescription, editCharacterSetting,
                editOpeningStatement, editOtherContent, editAdvancedCustomPrompt, editMarks, allTags.value, onGeneratePersona
            )
            // Groups and tags get plain list values and change data only through their managers
            // followed by refreshTrigger.
            1 -> CharacterGroupsTab(groupManager, activePromptManager, activePrompt, refreshTrigger, groups.value, allCharacterCards.value)
            else -> PromptTagsTab(promptTagManager, refreshTrigger, allTags.value)
        }
    }
}

/**
 * Card list tab: sorts the cards and marks the active one. Each card offers activate, edit, PNG
 * export, colour-QR export, duplicate and delete, with no delete for default cards. Imports start
 * from a dropdown holding a Tavern card picker and a colour-QR picture picker. Most actions launch
 * a coroutine that calls a manager or a helper and then bump refreshTrigger so the shared lists
 * reload.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun CharacterCardsTab(
    characterCardManager: CharacterCardManager,
    userPreferencesManager: UserPreferencesManager,
    activePromptManager: ActivePromptManager,
    activePrompt: ActivePrompt,
    refreshTrigger: MutableState<Int>,
    allCharacterCards: MutableState<List<CharacterCard>>,
    activeCardId: MutableState<String>,
    activeCard: MutableState<CharacterCard>,
    editName: MutableState<String>,
    editDescription: MutableState<String>,
    editCharacterSetting: MutableState<String>,
    editOpeningStatement: MutableState<String>,
    editOtherContent: MutableState<String>,
    editAdvancedCustomPrompt: MutableState<String>,
    editMarks: MutableState<String>,
    allTags: List<PromptTag>,
    onGeneratePersona: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val showCreateDialog = remember { mutableStateOf(false) }
    val newCardName = remember { mutableStateOf("") }
    val showDuplicateSuccessMessage = remember { mutableStateOf(false) }
    val deletingCharacterCardId = remember { mutableStateOf<String?>(null) }
    val deletingCharacterCardName = remember { mutableStateOf("") }
    val showDeleteCharacterCardConfirm = remember { mutableStateOf(false) }
    val editingCharacterCard = remember { mutableStateOf<CharacterCard?>(null) }
    // editingCard delegates to editingCharacterCard, so the avatar callback and the edit dialog
    // read and write the same card.
    var editingCard by editingCharacterCard
    // The result comes back after the picker activity closes; a cancelled pick gives a null uri
    // and does nothing. The helper receives the state rather than a card, so it works on the card
    // the editor holds when the result arrives.
    val avatarPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch { cropAndApplyAvatar(editingCharacterCard, context, uri, activePromptManager, refreshTrigger) }
    }
    // sortOption lives only in this tab, so it returns to DEFAULT when the user switches tabs and
    // comes back.
    var sortOption by remember { mutableStateOf(CharacterCardSortOption.DEFAULT) }
    // Called with the row's card from each duplicate button; it carries the scope, managers and
    // states the duplicate needs.
    val onDuplicate = CharacterCardDuplicateClick(
        scope, context, characterCardManager, userPreferencesManager, showDuplicateSuccessMessage, refreshTrigger
    )
    val onDelete = CharacterCardDeleteClick(deletingCharacterCardId, deletingCharacterCardName, showDeleteCharacterCardConfirm)
    val importMenuExpanded = remember { mutableStateOf(false) }
    val showImportSuccessMessage = remember { mutableStateOf(false) }
    val importErrorMessage = remember { mutableStateOf("") }
    val showImportErrorMessage = remember { mutableStateOf(false) }
    val isExportGenerating = remember { mutableStateOf(false) }
    val exportErrorMessage = remember { mutableStateOf("") }
    val exportCharacterCardId = remember { mutableStateOf("") }
    val exportSavedPath = remember { mutableStateOf("") }
    val showExportSavedDialog = remember { mutableStateOf(false) }
    val exportTavernJson = remember { mutableStateOf("") }
    // Starting colour count handed to the QR builder together with the exported JSON.
    val exportColorCount = remember { mutableStateOf(8) }
    val exportQrBitmap = remember { mutableStateOf<Bitmap?>(null) }
    // A cancelled pick does nothing; otherwise the picture goes to importColorQrPicture along with
    // the success and error states shown in the header.
    val colorQrPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch {
            importColorQrPicture(
                uri, characterCardManager, context, showImportSuccessMessage, refreshTrigger, importErrorMessage, showImportErrorMessage
            )
        }
    }
    val tavernPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch {
            importTavernCardFromUri(
                characterCardManager, context, showImportSuccessMessage, refreshTrigger, importErrorMessage, showImportErrorMessage, uri
            )
        }
    }
    // When a group is the active prompt this is null, so no card shows the check mark and every
    // row offers Set active.
    val activeId = (activePrompt as? ActivePrompt.CharacterCard)?.id
    // DEFAULT keeps the order from getAllCharacterCards; NAME_ASC compares lowercased names, so
    // "alice" and "Bob" sort as alice then Bob; CREATED_DESC puts the largest createdAt first.
    val cards = when (sortOption) {
        CharacterCardSortOption.DEFAULT -> allCharacterCards.value
        CharacterCardSortOption.NAME_ASC -> allCharacterCards.value.sortedBy { it.name.lowercase() }
        CharacterCardSortOption.CREATED_DESC -> allCharacterCards.value.sortedByDescending { it.createdAt }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Header item with the create, import and sort controls, followed by the persona button
        // and the result notes.
        item {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                Button(onClick = { showCreateDialog.value = true }) { Text(stringResource(R.string.create_character_card)) }
                Box {
                    OutlinedButton(onClick = OpenImportMenuAction(importMenuExpanded)) { Text(stringResource(R.string.import_character_card)) }
                    DropdownMenu(expanded = importMenuExpanded.value, onDismissRequest = DismissImportMenuAction(importMenuExpanded)) {
                        DropdownMenuItem(
                            text = { Text(stringResource(R.string.import_tavern_card)) },
                            onClick = ImportTavernCardAction({ tavernPicker.launch("*/*") }, importMenuExpanded)
                        )
                        DropdownMenuItem(
                            text = { Text(stringResource(R.string.import_color_qr_picture)) },
                            onClick = ImportColorQrCodeAction(ColorQrImagePickerOpen(colorQrPicker), importMenuExpanded)
                        )
                    }
                }
                // One chip per enum value; the label is the enum name lowercased with underscores
                // turned into spaces, e.g. NAME_ASC shows "name asc".
                CharacterCardSortOption.values().forEach { option ->
                    FilterChip(
                        selected = sortOption == option,
                        onClick = { sortOption = option },
                        label = { Text(option.name.lowercase().replace('_', ' ')) }
                    )
                }
            }
            OutlinedButton(onClick = onGeneratePersona) { Text(stringResource(R.string.persona_generation_open)) }
            // Import success, import error and duplicate notes each have their own flag, so
            // several can show at once.
            if (showImportSuccessMessage.value) {
                Text(stringResource(R.string.character_card_imported), color = MaterialTheme.colorScheme.primary)
            }
            if (showImportErrorMessage.value) Text(importErrorMessage.value, color = MaterialTheme.colorScheme.error)
            if (showDuplicateSuccessMessage.value) {
                Text(stringResource(R.string.character_card_duplicated), color = MaterialTheme.colorScheme.primary)
            }
        }
        // Rows are keyed by card id, so a new sort order moves existing rows instead of rebuilding
        // them.
        items(cards, key = { it.id }) { card ->
            ElevatedCard(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(card.name, style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
                        if (card.id == activeId) {
                            Icon(Icons.Default.CheckCircle, stringResource(R.string.active), tint = MaterialTheme.colorScheme.primary)
                        } else {
                            // Activation goes through activePromptManager; the check mark follows
                            // activePrompt, which comes from that manager's flow.
                            TextButton(onClick = {
                                scope.launch { setActivePromptForCard(activePromptManager, card.id, refreshTrigger) }
                            }) { Text(stringResource(R.string.set_active)) }
                        }
                    }
                    if (card.description.isNotBlank()) Text(card.description, style = MaterialTheme.typography.bodySmall, maxLines = 2)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        // CharacterCardTagChips is built from the card and the full tag list and
                        // draws its chips inside this FlowRow, which wraps them onto extra lines
                        // when needed.
                        with(CharacterCardTagChips(card, allTags)) { Render() }
                    }
                    Row {
                        IconButton(onClick = { editingCard = card }) { Icon(Icons.Default.Edit, stringResource(R.string.edit)) }
                        // Disabled on every row while isExportGenerating is true, so a new PNG
                        // export cannot be started from the list during that time.
                        IconButton(enabled = !isExportGenerating.value, onClick = {
                            exportCharacterCardId.value = card.id
                            scope.launch {
                                // The card id reaches the helper through exportCharacterCardId,
                                // which is set just before the launch, not as an argument.
                                exportCharacterCardPng(
                                    characterCardManager, context, isExportGenerating, exportErrorMessage, exportCharacterCardId,
                                    userPreferencesManager, exportSavedPath, showExportSavedDialog
                                )
                            }
                        }) { Icon(Icons.Default.Share, stringResource(R.string.export_tavern_card)) }
                        IconButton(onClick = {
                            scope.launch {
                                // Only a successful JSON export continues; the QR dialog below
                                // opens as soon as exportQrBitmap holds a bitmap.
                                characterCardManager.exportCharacterCardToTavernJson(card.id).onSuccess { json ->
                                    exportTavernJson.value = json
                                    // Any exception from the builder becomes null here, which
                                    // leads to the too-long message instead of a crash.
                                    exportQrBitmap.value = runCatching { buildExportQrBitmap(exportTavernJson, exportColorCount) }.getOrNull()
                                    if (exportQrBitmap.value == null) {
                                        // The message goes to the header's import error line,
                                        // which is shown by setting showImportErrorMessage.
                                        importErrorMessage.value = context.getString(R.string.color_qr_too_long)
                                        showImportErrorMessage.value = true
                                    }
                                }
                            }
                        }) { Icon(Icons.Default.QrCode, stringResource(R.string.export_color_qr)) }
                        IconButton(onClick = { onDuplicate(card) }) { Icon(Icons.Default.ContentCopy, stringResource(R.string.duplicate)) }
                        // Default cards get no delete button.
                        if (!card.isDefault) {
                            IconButton(onClick = { onDelete(card) }) { Icon(Icons.Default.Delete, stringResource(R.string.delete)) }
                        }
                    }
                }
            }
        }
    }

    // The confirm button is CreateCardButton, which gets the name field, the dialog flag and the
    // shared card and edit states.
    if (showCreateDialog.value) {
        AlertDialog(
            onDismissRequest = CloseCreateDialog(showCreateDialog),
            title = { Text(stringResource(R.string.create_character_card)) },
            text = {
                OutlinedTextField(
                    value = newCardName.value,
                    onValueChange = { newCardName.value = it },
                    label = { Text(stringResource(R.string.character_card_name)) },
                    singleLine = true
                )
            },
            confirmButton = {
                CreateCardButton(
                    scope, newCardName, context, showCreateDialog, characterCardManager, allCharacterCards, activeCardId,
                    activeCard, editName, editDescription, editCharacterSetting, editOpeningStatement, editOtherContent,
                    editAdvancedCustomPrompt, editMarks
                ).Content()
            },
            dismissButton = { TextButton(onClick = CloseCreateDialog(showCreateDialog)) { Text(stringResource(R.string.cancel)) } }
        )
    }
    // The QR dialog is shown exactly while a bitmap is held; closing it clears the bitmap, and
    // Save image writes that same bitmap with saveCharacterCardBitmap.
    exportQrBitmap.value?.let { bitmap ->
        AlertDialog(
            onDismissRequest = { exportQrBitmap.value = null },
            title = { Text(stringResource(R.string.export_color_qr)) },
            text = { Image(bitmap.asImageBitmap(), contentDescription = stringResource(R.string.export_color_qr)) },
            confirmButton = {
                TextButton(onClick = { scope.launch { saveCharacterCardBitmap(context, bitmap) } }) { Text(stringResource(R.string.save_image)) }
            },
            dismissButton = { TextButton(onClick = { exportQrBitmap.value = null }) { Text(stringResource(R.string.close)) } }
        )
    }
    if (showExportSavedDialog.value) {
        AlertDialog(
            onDismissRequest = { showExportSavedDialog.value = false },
            title = { Text(stringResource(R.string.export_tavern_card_saved)) },
            text = { Text(exportSavedPath.value) },
            confirmButton = { TextButton(onClick = { showExportSavedDialog.value = false }) { Text(stringResource(R.string.ok)) } }
        )
    }
    // Confirm reads the target id before hiding the dialog and deletes only when it is non-null,
    // then bumps refreshTrigger so the list drops the card.
    if (showDeleteCharacterCardConfirm.value) {
        AlertDialog(
            onDismissRequest = { showDeleteCharacterCardConfirm.value = false },
            title = { Text(stringResource(R.string.delete_character_card_title)) },
            text = { Text(deletingCharacterCardName.value) },
            confirmButton = {
                TextButton(onClick = {
                    val id = deletingCharacterCardId.value
                    showDeleteCharacterCardConfirm.value = false
                    if (id != null) scope.launch {
                        characterCardManager.deleteCharacterCard(id)
                        refreshTrigger.value++
                    }
                }) { with(DeleteButtonContent(context)) { Content() } }
            },
            dismissButton = { TextButton(onClick = { showDeleteCharacterCardConfirm.value = false }) { Text(stringResource(R.string.cancel)) } }
        )
    }
    // The editor is open while editingCard is non-null; Save closes it first, then stores the
    // edited card and reloads. Change avatar opens the image picker, whose result is applied to
    // the card held in editingCard.
    editingCard?.let { card ->
        CharacterCardDialog(
            characterCard = card,
            allTags = allTags,
            onDismiss = { editingCard = null },
            onSave = { edited ->
                editingCard = null
                scope.launch {
                    characterCardManager.updateCharacterCard(edited)
                    refreshTrigger.value++
                }
            },
            onChangeAvatar = { avatarPicker.launch("image/*") }
        )
    }
}

/**
 * Group tab: lists groups with edit, delete, duplicate and activate callbacks. One dialog both
 * creates and edits a group, and an empty id tells the two apart. Each write runs in a coroutine
 * and then increments refreshTrigger so the top-level effect reloads the groups.
 */
@Composable
private fun CharacterGroupsTab(
    groupManager: CharacterGroupCardManager,
    activePromptManager: ActivePromptManager,
    activePrompt: ActivePrompt,
    refreshTrigger: MutableState<Int>,
    groups: List<CharacterGroupCard>,
    characterCards: List<CharacterCard>
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var editingGroup by remember { mutableStateOf<CharacterGroupCard?>(null) }
    var deletingGroup by remember { mutableStateOf<CharacterGroupCard?>(null) }
    val onEditGroup: (CharacterGroupCard) -> Unit = { editingGroup = it }
    val onDeleteGroup: (CharacterGroupCard) -> Unit = { deletingGroup = it }
    // The duplicate is the group renamed with the copy-name string; createCharacterGroupCard
    // stores it and the list then reloads.
    val onDuplicateGroup: (CharacterGroupCard) -> Unit = { group ->
        scope.launch {
            groupManager.createCharacterGroupCard(group.copy(name = context.getString(R.string.character_card_copy_name, group.name)))
            refreshTrigger.value++
        }
    }
    // Activation runs activateCharacterGroup in a coroutine with the group id and refreshTrigger.
    val onSetActiveGroup: (String) -> Unit = { id -> scope.launch { activateCharacterGroup(activePromptManager, id, refreshTrigger) } }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        item {
            // An empty id marks a group that has not been stored yet; the Save button below uses
            // it to choose create over save.
            Button(onClick = { editingGroup = CharacterGroupCard(id = "", name = "") }) {
                Text(stringResource(R.string.create_character_group))
            }
        }
        // Rows are built by index, and GroupCardItemContent gets the whole list, the active
        // prompt, the callbacks and the card list.
        items(groups.size) { index ->
            GroupCardItemContent(
                index, groups, activePrompt, onEditGroup, onDeleteGroup, onDuplicateGroup, onSetActiveGroup, characterCards
            )
        }
    }

    // Keyed by group id, so the name and member fields start again from the group's values when a
    // different group is put into editingGroup; they are dropped when the dialog closes.
    editingGroup?.let { group ->
        var name by remember(group.id) { mutableStateOf(group.name) }
        // Members are held as card ids only, in the group's member order; newly checked cards go
        // to the end of the list.
        var memberIds by remember(group.id) { mutableStateOf(group.members.map { it.characterCardId }) }
        AlertDialog(
            onDismissRequest = { editingGroup = null },
            title = { Text(stringResource(R.string.edit_character_group)) },
            text = {
                Column {
                    OutlinedTextField(name, { name = it }, label = { Text(stringResource(R.string.character_group_name)) }, singleLine = true)
                    // One checkbox per loaded character card; a member id with no matching card
                    // gets no row but stays in memberIds.
                    characterCards.forEach { card ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(
                                checked = card.id in memberIds,
                                onCheckedChange = { checked -> memberIds = if (checked) memberIds + card.id else memberIds - card.id }
                            )
                            Text(card.name)
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(enabled = name.isNotBlank(), onClick = {
                    val edited = group.copy(name = name.trim(), members = memberIds.map { GroupMemberConfig(it) })
                    editingGroup = null
                    scope.launch {
                        // An empty id creates the group and any other id saves over the stored
                        // one; the name is trimmed, and members are rebuilt from the checked ids
                        // alone, one GroupMemberConfig per id.
                        if (edited.id.isEmpty()) groupManager.createCharacterGroupCard(edited) else groupManager.saveCharacterGroupCard(edited)
                        refreshTrigger.value++
                    }
                }) { Text(stringResource(R.string.save)) }
            },
            dismissButton = { TextButton(onClick = { editingGroup = null }) { Text(stringResource(R.string.cancel)) } }
        )
    }
    // Delete asks first; confirming clears deletingGroup, then deletes by id and reloads.
    deletingGroup?.let { group ->
        AlertDialog(
            onDismissRequest = { deletingGroup = null },
            title = { Text(stringResource(R.string.delete_character_group_title)) },
            text = { Text(group.name) },
            confirmButton = {
                TextButton(onClick = {
                    deletingGroup = null
                    scope.launch {
                        groupManager.deleteCharacterGroupCard(group.id)
                        refreshTrigger.value++
                    }
                }) { Text(stringResource(R.string.delete)) }
            },
            dismissButton = { TextButton(onClick = { deletingGroup = null }) { Text(stringResource(R.string.cancel)) } }
        )
    }
}

/**
 * Tag tab: lists the tags sorted by PromptTagNameComparator. One dialog creates or edits a tag,
 * and an empty id tells the two apart. Deletes run straight away, tags can be imported from a JSON
 * or text document, and the tag market dialog can be opened. Writes end with refreshTrigger so the
 * shared tag list reloads.
 */
@Composable
private fun PromptTagsTab(
    promptTagManager: PromptTagManager,
    refreshTrigger: MutableState<Int>,
    allTags: List<PromptTag>
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Passed to the import helper; the import button stays disabled while it is true.
    val isTagImporting = remember { mutableStateOf(false) }
    val showTagMarket = remember { mutableStateOf(false) }
    val newTagName = remember { mutableStateOf("") }
    val selectedPreset = remember { mutableStateOf<PresetTagBilingual?>(null) }
    val showSaveSuccessHighlight = remember { mutableStateOf(false) }
    // When the market dialog sets the success flag, this bumps refreshTrigger so the shared tag
    // list reloads; keyed on the flag, it runs again only when the flag changes.
    LaunchedEffect(showSaveSuccessHighlight.value) { if (showSaveSuccessHighlight.value) refreshTrigger.value++ }
    var editingTag by remember { mutableStateOf<PromptTag?>(null) }
    // Re-sorted on every composition from the loaded list.
    val tags = allTags.sortedWith(PromptTagNameComparator())
    val onEditTag: (PromptTag) -> Unit = { editingTag = it }
    // No confirmation: the tag is deleted as soon as the callback runs, then the list reloads.
    val onDeleteTag: (PromptTag) -> Unit = { tag ->
        scope.launch {
            promptTagManager.deletePromptTag(tag.id)
            refreshTrigger.value++
        }
    }
    // A cancelled pick gives null and does nothing; after the import helper returns, the list
    // reloads whatever the outcome.
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) scope.launch {
            importPromptTagsFromFile(promptTagManager, context, isTagImporting, uri)
            refreshTrigger.value++
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = { editingTag = PromptTag(id = "", name = "") }) { Text(stringResource(R.string.create_prompt_tag)) }
                // OpenDocument takes the accepted MIME types as an array, here JSON and plain
                // text.
                OutlinedButton(enabled = !isTagImporting.value, onClick = { importLauncher.launch(arrayOf("application/json", "text/plain")) }) {
                    Text(stringResource(R.string.import_prompt_tags))
                }
                OutlinedButton(onClick = { showTagMarket.value = true }) { Text(stringResource(R.string.tag_market)) }
            }
            if (showSaveSuccessHighlight.value) Text(stringResource(R.string.tag_market_created), color = MaterialTheme.colorScheme.primary)
        }
        items(tags.size) { index -> TagListItem(tags, index, onEditTag, onDeleteTag) }
    }

    if (showTagMarket.value) TagMarketDialog(promptTagManager, newTagName, selectedPreset, showTagMarket, showSaveSuccessHighlight)
    // Keyed by tag id, the three fields start from the tag's stored values and are dropped when
    // the dialog closes.
    editingTag?.let { tag ->
        var name by remember(tag.id) { mutableStateOf(tag.name) }
        var description by remember(tag.id) { mutableStateOf(tag.description) }
        var promptContent by remember(tag.id) { mutableStateOf(tag.promptContent) }
        AlertDialog(
            onDismissRequest = { editingTag = null },
            title = { Text(stringResource(R.string.edit_prompt_tag)) },
            text = {
                Column {
                    OutlinedTextField(name, { name = it }, label = { Text(stringResource(R.string.prompt_tag_name)) }, singleLine = true)
                    OutlinedTextField(description, { description = it }, label = { Text(stringResource(R.string.prompt_tag_description)) })
                    OutlinedTextField(promptContent, { promptContent = it }, label = { Text(stringResource(R.string.prompt_tag_content)) })
                }
            },
            confirmButton = {
                TextButton(enabled = name.isNotBlank(), onClick = {
                    editingTag = null
                    scope.launch {
                        // An empty id creates a tag from the three fields; any other id updates a
                        // copy of the stored tag. The name is trimmed, and Save stays disabled
                        // while it is blank.
                        if (tag.id.isEmpty()) promptTagManager.createPromptTag(name.trim(), description, promptContent)
                        else promptTagManager.updatePromptTag(tag.copy(name = name.trim(), description = description, promptContent = promptContent))
                        refreshTrigger.value++
                    }
                }) { Text(stringResource(R.string.save)) }
            },
            dismissButton = { TextButton(onClick = { editingTag = null }) { Text(stringResource(R.string.cancel)) } }
        )
    }
}
