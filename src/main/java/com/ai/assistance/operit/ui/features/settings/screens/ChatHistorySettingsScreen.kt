/*
 * Shows one settings screen with three cards. The first card lets the user tick chats, pick one
 * target (a character card, a character group or unbinding) plus an optional chat group name, and
 * submit; applyChatHistoryChanges passes the selection to onApply and resets the form only when it
 * reports success. The second card counts chats whose bound card name matches no loaded card, and
 * offers to delete them behind a confirmation dialog. The third card scans for workspace folders
 * and keeps the user's picks as a set of full paths, then deletes them after a second dialog. All
 * of this state lives in remembered MutableState objects that the helpers read and write directly.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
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
import com.ai.assistance.operit.data.model.CharacterCard
import com.ai.assistance.operit.data.model.CharacterCardChatStats
import com.ai.assistance.operit.data.model.CharacterGroupCard
import com.ai.assistance.operit.data.model.ChatHistory
import com.ai.assistance.operit.data.preferences.CharacterCardManager
import com.ai.assistance.operit.data.preferences.CharacterGroupCardManager
import com.ai.assistance.operit.data.repository.ChatHistoryManager
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** A workspace folder that no chat points to, and where it lies (app storage or Downloads). */
data class UnboundWorkspaceInfo(val name: String, val fullPath: String, val source: String)

/** Deletes workspace folders of chats (web and app workspaces alike). */
object WebWorkspaceCleanupManager {
    /** Deletes the folder and all it holds; false when it is missing or not fully removed. */
    fun deleteWorkspaceDirectory(path: String): Boolean {
        // isDirectory is false for a missing path and for a plain file, and the && stops there, so
        // such a path is never touched and the result is false.
        val dir = File(path)
        // deleteRecursively returns false when any entry could not be removed, and whatever it did
        // remove stays gone.
        return dir.isDirectory && dir.deleteRecursively()
    }
}

/** Chats bound to a card name that no character card has any more, with their counts. */
internal fun missingCardStats(chats: List<ChatHistory>, cardNames: Set<String>): List<CharacterCardChatStats> =
    chats.mapNotNull { it.characterCardName }
        .filter { it !in cardNames }
        .groupingBy { it }.eachCount()
        .map { (name, count) -> CharacterCardChatStats(name, count) }

/**
 * Runs the batch apply with the current selection; on success clears selection and targets.
 * [submitting] is set while it runs.
 */
internal suspend fun applyChatHistoryChanges(
    onApply: suspend (List<String>, String?, String?, Boolean) -> Boolean,
    submitting: MutableState<Boolean>,
    targetGroupName: MutableState<String>,
    selectedChatIds: MutableState<Set<String>>,
    targetIsUnbind: MutableState<Boolean>,
    selectedTargetName: MutableState<String?>
) {
    // Setting this before the suspend call makes canSubmit false, so the apply button is disabled
    // while the call runs.
    submitting.value = true
    try {
        // The group name is trimmed, and a blank one is sent as null: "  Work " arrives as "Work",
        // and "   " arrives as null.
        val ok = onApply(
            selectedChatIds.value.toList(),
            selectedTargetName.value,
            targetGroupName.value.trim().ifBlank { null },
            targetIsUnbind.value
        )
        // On false the selection and targets are kept, so the user can retry without ticking
        // everything again.
        if (ok) {
            selectedChatIds.value = emptySet()
            targetGroupName.value = ""
            targetIsUnbind.value = false
            selectedTargetName.value = null
        }
    } finally {
        // This sits in finally, so the flag is cleared even if onApply throws or the coroutine is
        // cancelled.
        submitting.value = false
    }
}

@Composable
internal fun UnboundWorkspaceRow(info: UnboundWorkspaceInfo, isSelected: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // A click on the row sends the negation of isSelected, while the checkbox sends its own new
    // value; both paths reach the same callback.
    Row(
        modifier = Modifier.fillMaxWidth().clickable { onCheckedChange(!isSelected) }.padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Checkbox(checked = isSelected, onCheckedChange = onCheckedChange)
        Column(modifier = Modifier.weight(1f)) {
            Text(info.name, style = MaterialTheme.typography.bodyMedium)
            // The second line shows the storage label and the path, joined by a middle dot.
            Text("${info.source} · ${info.fullPath}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** Lazy-list key of an unbound workspace row: its full path. */
internal object UnboundWorkspaceKey : (Int, UnboundWorkspaceInfo) -> Any {
    /**
     * The index is ignored, so a row keeps its key when the list reorders. Full paths must
     * therefore be unique in the list, because a lazy list rejects repeated keys.
     */
    override fun invoke(index: Int, workspace: UnboundWorkspaceInfo): Any = workspace.fullPath
}

/** Selects the workspace's row, or unselects it when it is selected. */
internal class UnboundWorkspaceToggle(
    private val workspace: UnboundWorkspaceInfo,
    private val selectedWorkspaces: MutableState<Set<String>>
) : () -> Unit {
    override fun invoke() {
        val selected = selectedWorkspaces.value
        // A new set is written instead of changing the old one, so the state change is seen. With
        // {a} selected, toggling a gives {} and toggling b gives {a, b}.
        selectedWorkspaces.value =
            if (workspace.fullPath in selected) selected - workspace.fullPath else selected + workspace.fullPath
    }
}

@Composable
internal fun UnboundWorkspaceRow(workspace: UnboundWorkspaceInfo, isSelected: Boolean, onToggle: () -> Unit) {
    // The Boolean from the checkbox is dropped, and the toggle works from the current selected set
    // instead.
    UnboundWorkspaceRow(info = workspace, isSelected = isSelected, onCheckedChange = { onToggle() })
}

/**
 * Chat history settings: bind selected chats to a character card or group, or into a chat group;
 * delete chats left over from deleted character cards; find and delete workspace folders no chat
 * points to.
 */
@Composable
fun ChatHistorySettingsScreen() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val manager = remember { ChatHistoryManager.getInstance(context) }
    val characterCardManager = remember { CharacterCardManager.getInstance(context) }
    // The list is empty until the flow first emits, so the list, the missing-card rows and
    // canSubmit all start empty.
    val chatList by manager.chatHistoriesFlow.collectAsState(initial = emptyList())
    val chatHistories = remember { mutableStateOf<List<ChatHistory>>(emptyList()) }
    // This is rewritten on each recomposition, so scanUnboundWorkspaces, which is launched later
    // with this state object, reads the latest list rather than a captured one.
    chatHistories.value = chatList
    val singletons = `ComposableSingletons$ChatHistorySettingsScreenKt`

    val availableCharacterCards = remember { mutableStateOf<List<CharacterCard>>(emptyList()) }
    val characterCardsLoading = remember { mutableStateOf(true) }
    val availableCharacterGroups = remember { mutableStateOf<List<CharacterGroupCard>>(emptyList()) }
    // The effect is keyed on Unit, so it runs once per entry into composition. Only the first
    // emission of the card list is used, and later card changes are not picked up here.
    LaunchedEffect(Unit) {
        val ids = characterCardManager.characterCardListFlow.first()
        loadCharacterCards(ids, characterCardManager, availableCharacterCards, characterCardsLoading)
        // Groups load after cards in the same coroutine, so group targets can appear after card
        // targets.
        availableCharacterGroups.value = CharacterGroupCardManager.getInstance(context).getAllCharacterGroupCards()
    }

    val selectedChatIds = remember { mutableStateOf<Set<String>>(emptySet()) }
    val selectedTargetName = remember { mutableStateOf<String?>(null) }
    // The group id is kept apart from the name so that a group and a card with the same name can
    // be told apart.
    val selectedGroupId = remember { mutableStateOf<String?>(null) }
    val targetIsUnbind = remember { mutableStateOf(false) }
    val targetGroupName = remember { mutableStateOf("") }
    val submitting = remember { mutableStateOf(false) }
    // The target is mapped like this: unbind sends no card and no group and sets
    // shouldUpdateCharacterCard; a group target sends its id and no card; a card target sends its
    // name as the card id. For example, group "G" with id "g1" gives card null and group "g1". On
    // success the group id is cleared here, because applyChatHistoryChanges does not reset it.
    val onApply: suspend (List<String>, String?, String?, Boolean) -> Boolean = { ids, targetName, groupName, unbind ->
        val groupId = selectedGroupId.value
        applyChatBindings(
            context = context,
            manager = manager,
            availableCharacterGroups = availableCharacterGroups,
            selectedChatIds = ids,
            boundCharacterCardId = if (unbind || groupId != null) null else targetName,
            boundCharacterGroupId = if (unbind) null else groupId,
            boundGroupName = groupName,
            shouldUpdateCharacterCard = unbind,
            shouldUpdateCharacterGroup = false
        ).also { if (it) selectedGroupId.value = null }
    }
    // Apply needs at least one chat plus any target. For example, two chats with no radio choice
    // but group name "Work" is enough; two chats alone are not.
    val canSubmit = !submitting.value && selectedChatIds.value.isNotEmpty() &&
        (targetIsUnbind.value || selectedTargetName.value != null || targetGroupName.value.isNotBlank())

    val showDeleteMissingDialog = remember { mutableStateOf(false) }
    val pendingMissingStat = remember { mutableStateOf<CharacterCardChatStats?>(null) }
    val deleteMissingInProgress = remember { mutableStateOf(false) }
    val cardNames = availableCharacterCards.value.map { it.name }.toSet()
    // The list stays empty while cards load, so no chat is shown as orphaned before the card names
    // are known.
    val missingStats = if (characterCardsLoading.value) emptyList() else missingCardStats(chatList, cardNames)

    val unboundWorkspaces = remember { mutableStateOf<List<UnboundWorkspaceInfo>>(emptyList()) }
    val selectedWorkspaces = remember { mutableStateOf<Set<String>>(emptySet()) }
    val showDeleteConfirmDialog = remember { mutableStateOf(false) }
    val deleteInProgress = remember { mutableStateOf(false) }
    // The labels are resolved during composition because stringResource needs a composable
    // context, and the click coroutines below run outside it.
    val internalLabel = stringResource(R.string.chat_history_internal_storage)
    val externalLabel = stringResource(R.string.chat_history_external_storage)
    val unbindText = stringResource(R.string.remove_character_card_binding)
    val noBindingText = stringResource(R.string.chat_history_no_binding)
    // Labels are read here so that every composable lambda below captures state (the given
    // ComposableSingletons object of this file holds the static ones).
    val deleteText = stringResource(R.string.delete)
    val cancelText = stringResource(R.string.cancel)
    val scanText = stringResource(R.string.chat_history_scan_workspaces)

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Card(modifier = Modifier.fillMaxWidth()) {
            ListItem(
                headlineContent = singletons.`lambda$1357315665`,
                supportingContent = singletons.`lambda$1324719278`,
                leadingContent = singletons.`lambda$_1549457715`
            )
            Column(modifier = Modifier.padding(horizontal = 16.dp)) {
                // The lazy list sits inside a vertically scrolling Column, so it must have a
                // bounded height; heightIn(max) gives it one.
                LazyColumn(modifier = Modifier.heightIn(max = 260.dp)) {
                    items(chatList.size) { index ->
                        val chat = chatList[index]
                        // The row's click lambda uses this captured value, so each click toggles
                        // from the state seen at the last composition.
                        val checked = chat.id in selectedChatIds.value
                        Row(
                            modifier = Modifier.fillMaxWidth().clickable {
                                selectedChatIds.value = if (checked) selectedChatIds.value - chat.id else selectedChatIds.value + chat.id
                            },
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The checkbox has no handler of its own, so only the row click
                            // toggles, and one tap cannot toggle twice.
                            Checkbox(checked = checked, onCheckedChange = null)
                            Column {
                                Text(chat.title, style = MaterialTheme.typography.bodyMedium)
                                Text(
                                    listOfNotNull(chat.characterCardName ?: noBindingText, chat.group).joinToString(" · "),
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant
                                )
                            }
                        }
                    }
                }
                // Cards carry a null id and groups carry their id; the single unbind entry is last
                // and the only one flagged true.
                val targets = availableCharacterCards.value.map { Triple(it.name, null as String?, false) } +
                    availableCharacterGroups.value.map { Triple(it.name, it.id as String?, false) } +
                    listOf(Triple(unbindText, null as String?, true))
                targets.forEach { (name, groupId, unbind) ->
                    val selected = if (unbind) targetIsUnbind.value else !targetIsUnbind.value && selectedTargetName.value == name && selectedGroupId.value == groupId
                    Row(
                        modifier = Modifier.fillMaxWidth().clickable {
                            // All three fields are set together, and picking a card resets the
                            // group id to null.
                            targetIsUnbind.value = unbind
                            selectedTargetName.value = if (unbind) null else name
                            selectedGroupId.value = groupId
                        },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // As with the checkboxes, the radio button is display-only and the row
                        // handles the click.
                        RadioButton(selected = selected, onClick = null)
                        Text(name, modifier = Modifier.padding(start = 8.dp))
                    }
                }
                // The group name is independent of the radio target and goes along with whichever
                // target is chosen.
                OutlinedTextField(
                    value = targetGroupName.value,
                    onValueChange = { targetGroupName.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    label = singletons.`lambda$_1773347618`,
                    placeholder = singletons.`lambda$1697808863`,
                    leadingIcon = singletons.`lambda$873998048`
                )
                Row(modifier = Modifier.padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(
                        onClick = ChatHistoryBatchClearSelectionAction(selectedChatIds),
                        content = ChatHistoryBatchCancelLabel(context).content
                    )
                    Button(
                        onClick = ChatHistoryBatchApplyAction(canSubmit, scope, onApply, submitting, targetGroupName, selectedChatIds, targetIsUnbind, selectedTargetName),
                        enabled = canSubmit,
                        content = ChatHistoryBatchApplyLabel(context, submitting, targetIsUnbind, targetGroupName, selectedTargetName).content
                    )
                }
            }
        }

        Card(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text(stringResource(R.string.chat_history_missing_cards), fontWeight = FontWeight.Bold)
                // There is one row per missing card name, and none while cards are still loading.
                missingStats.forEach { stat ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            stringResource(R.string.chat_history_missing_card_row, stat.characterCardName ?: "", stat.chatCount),
                            modifier = Modifier.weight(1f)
                        )
                        // This button only remembers the stat and opens the dialog; deletion
                        // starts from the dialog's confirm button.
                        TextButton(onClick = { pendingMissingStat.value = stat; showDeleteMissingDialog.value = true }) {
                            Text(deleteText)
                        }
                    }
                }
            }
        }

        Card(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text(stringResource(R.string.chat_history_unbound_workspaces), fontWeight = FontWeight.Bold)
                val workspaces = unboundWorkspaces.value
                LazyColumn(
                    modifier = Modifier.heightIn(max = 260.dp),
                    content = UnboundWorkspaceCardContent(workspaces, selectedWorkspaces)
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The scan result replaces the whole list, and it runs in the screen's scope
                    // using the labels resolved above.
                    OutlinedButton(onClick = {
                        scope.launch { unboundWorkspaces.value = scanUnboundWorkspaces(context, chatHistories, internalLabel, externalLabel) }
                    }) { Text(scanText) }
                    // The button is enabled only with a selection and while no workspace deletion
                    // is running.
                    Button(
                        onClick = UnboundWorkspaceShowDeleteDialogAction(showDeleteConfirmDialog),
                        enabled = selectedWorkspaces.value.isNotEmpty() && !deleteInProgress.value
                    ) { Text(stringResource(R.string.delete_selected_workspaces, selectedWorkspaces.value.size)) }
                }
            }
        }
    }

    // Reading the state into a local lets it be smart-cast to non-null inside the dialog lambdas.
    val pending = pendingMissingStat.value
    if (showDeleteMissingDialog.value && pending != null) {
        AlertDialog(
            onDismissRequest = { showDeleteMissingDialog.value = false },
            title = { Text(stringResource(R.string.chat_history_missing_card_row, pending.characterCardName ?: "", pending.chatCount)) },
            confirmButton = {
                TextButton(enabled = !deleteMissingInProgress.value, onClick = {
                    deleteMissingInProgress.value = true
                    scope.launch { deleteMissingChats(manager, pending, context, showDeleteMissingDialog, pendingMissingStat, deleteMissingInProgress) }
                }) { Text(deleteText) }
            },
            dismissButton = { TextButton(onClick = { showDeleteMissingDialog.value = false }) { Text(cancelText) } }
        )
    }
    if (showDeleteConfirmDialog.value) {
        // The dialog title and the confirm action both use this set, read at composition time.
        val targets = selectedWorkspaces.value
        AlertDialog(
            onDismissRequest = { showDeleteConfirmDialog.value = false },
            title = { Text(stringResource(R.string.delete_selected_workspaces, targets.size)) },
            confirmButton = {
                TextButton(enabled = !deleteInProgress.value, onClick = {
                    scope.launch {
                        confirmDeleteUnboundWorkspaces(targets, selectedWorkspaces, showDeleteConfirmDialog, deleteInProgress) {
                            // The set handed to this block by confirmDeleteUnboundWorkspaces is
                            // deleted, and unboundWorkspaces is passed so the shown list can be
                            // updated.
                            deleteUnboundWorkspaces(it, context, unboundWorkspaces)
                        }
                    }
                }) { Text(deleteText) }
            },
            dismissButton = { TextButton(onClick = { showDeleteConfirmDialog.value = false }) { Text(cancelText) } }
        )
    }
}
