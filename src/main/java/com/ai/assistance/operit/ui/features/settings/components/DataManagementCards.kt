/*
 * Stateless Compose building blocks for the backup settings screen: three cards (chat history,
 * character cards, memory library) and four dialogs that the screen shows when needed. Each card
 * derives a busy flag from its operation state and disables all its buttons while busy. It then
 * passes that flag, a failed flag and the message to OperationStatusText, which draws the progress
 * bar and the coloured result line. SectionHeader gives every card the same icon-and-title row.
 * Counts, selections and operation states come in as parameters and every user action leaves
 * through a callback, so the caller owns the state and decides what happens next.
 */
package com.ai.assistance.operit.ui.features.settings.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Psychology
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.ChatHistory
import com.ai.assistance.operit.data.model.ImportStrategy
import com.ai.assistance.operit.data.model.MemorySpace

/** Title row of a settings card: icon, title and a smaller subtitle. */
@Composable
fun SectionHeader(title: String, subtitle: String, icon: ImageVector) {
    // Icon, a 12 dp gap, then a two-line text column, centred vertically so the icon sits level
    // with the middle of the title and subtitle pair.
    Row(verticalAlignment = Alignment.CenterVertically) {
        // No content description, because the title text next to it already names the section.
        Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.width(12.dp))
        Column {
            Text(title, style = MaterialTheme.typography.titleMedium)
            Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** The result line of a card: a progress bar while [busy], else the message (red after a failure). */
@Composable
fun OperationStatusText(busy: Boolean, failed: Boolean, message: String) {
    // The progress bar and the message are independent, so a busy state with a non-empty message
    // shows both, e.g. IMPORTING with a progress note draws the bar above the note.
    if (busy) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
    // An empty message draws nothing, so an idle card with no earlier result shows only its header
    // and buttons.
    if (message.isNotEmpty()) {
        // The failed flag only changes the colour; the text is shown exactly as the caller passed
        // it.
        Text(
            message,
            style = MaterialTheme.typography.bodySmall,
            color = if (failed) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

/** Chat history backup card: chat count, export, import and delete-all buttons. */
@Composable
fun DataManagementCard(
    totalChatCount: Int,
    operationState: ChatHistoryOperation,
    operationMessage: String,
    onShowExportFormatDialog: () -> Unit,
    onImportClick: () -> Unit,
    onShowDeleteConfirmDialog: () -> Unit
) {
    ElevatedCard(modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            SectionHeader(
                title = stringResource(R.string.backup_chat_history_title),
                subtitle = stringResource(R.string.backup_chat_count, totalChatCount),
                icon = Icons.Default.Forum
            )
            // Only these three states count as running; any other state, FAILED included, leaves
            // the buttons enabled so the user can try again.
            val busy = operationState in setOf(
                ChatHistoryOperation.EXPORTING, ChatHistoryOperation.IMPORTING, ChatHistoryOperation.DELETING
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The button only calls onShowExportFormatDialog; this card starts no export of
                // its own.
                OutlinedButton(onClick = onShowExportFormatDialog, enabled = !busy) {
                    Icon(Icons.Default.Upload, null); Text(stringResource(R.string.backup_export))
                }
                OutlinedButton(onClick = onImportClick, enabled = !busy) {
                    Icon(Icons.Default.Download, null); Text(stringResource(R.string.backup_import))
                }
                // Like export, delete-all only calls its callback; nothing is removed from inside
                // this card.
                OutlinedButton(onClick = onShowDeleteConfirmDialog, enabled = !busy) {
                    Icon(Icons.Default.Delete, null); Text(stringResource(R.string.backup_delete_all))
                }
            }
            // Busy and failed are passed separately, so FAILED shows its message in the error
            // colour with no progress bar.
            OperationStatusText(busy, operationState == ChatHistoryOperation.FAILED, operationMessage)
        }
    }
}

/** Character card backup card: card count, export all and import buttons. */
@Composable
fun CharacterCardManagementCard(
    totalCharacterCardCount: Int,
    operationState: CharacterCardOperation,
    operationMessage: String,
    onExportAll: () -> Unit,
    onImportClick: () -> Unit
) {
    ElevatedCard(modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            SectionHeader(
                title = stringResource(R.string.backup_character_cards_title),
                subtitle = stringResource(R.string.backup_character_card_count, totalCharacterCardCount),
                icon = Icons.Default.Person
            )
            // This card has no deleting state, so only export and import mark it busy.
            val busy = operationState == CharacterCardOperation.EXPORTING || operationState == CharacterCardOperation.IMPORTING
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = onExportAll, enabled = !busy) { Text(stringResource(R.string.backup_export)) }
                OutlinedButton(onClick = onImportClick, enabled = !busy) { Text(stringResource(R.string.backup_import)) }
            }
            OperationStatusText(busy, operationState == CharacterCardOperation.FAILED, operationMessage)
        }
    }
}

/** One chat of the export list: a checkbox and the chat's title. */
@Composable
fun ChatHistoryExportOption(history: ChatHistory, selected: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
        Checkbox(checked = selected, onCheckedChange = onCheckedChange)
        // A chat with a blank title shows its id instead, e.g. a title of only spaces displays the
        // chat id, so no row is left without text.
        Text(history.title.ifBlank { history.id }, style = MaterialTheme.typography.bodyMedium)
    }
}

/** Lets the user pick the chats to export; [onConfirm] gets the picked ids. */
@Composable
fun ChatHistoryExportDialog(
    histories: List<ChatHistory>,
    selectedChatIds: Set<String>,
    onSelectionChanged: (Set<String>) -> Unit,
    onConfirm: (Set<String>) -> Unit,
    onDismiss: () -> Unit
) {
    // Row content is built on each composition from the current selection; the dialog keeps no
    // selection of its own, because the caller gets each change through onSelectionChanged and
    // passes the new set back in. Confirm sends the set as it stands and stays disabled while it
    // is empty.
    val itemContent = chatHistoryExportItemContent(histories, selectedChatIds, onSelectionChanged)
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.backup_select_chats_to_export)) },
        text = {
            LazyColumn(Modifier.height(360.dp)) {
                // One item per history; the lambda given to the key adapter reads each history's
                // id, and stable keys let LazyColumn keep a row's state with its chat rather than
                // with its position.
                items(
                    count = histories.size,
                    key = ChatHistoryExportItemKeyAdapter({ (it as ChatHistory).id }, histories).let { k -> { i: Int -> k(i)!! } },
                    contentType = ChatHistoryExportContentTypeAdapter(ChatHistoryExportNullKeyDefault, histories),
                    itemContent = itemContent
                )
            }
        },
        confirmButton = {
            TextButton(onClick = { onConfirm(selectedChatIds) }, enabled = selectedChatIds.isNotEmpty()) {
                Text(stringResource(R.string.backup_export))
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } }
    )
}

/** Lets the user pick the memory profile an import goes into. */
@Composable
fun ProfileSelectionDialog(
    profiles: List<MemorySpace>,
    selectedProfileId: String,
    onProfileSelected: (String) -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    title: String = stringResource(R.string.backup_select_memory_profile),
    confirmText: String = stringResource(R.string.backup_import)
) {
    // onConfirm takes no argument, since the caller already holds the picked id from
    // onProfileSelected. Title and confirm text default to the memory-profile import strings and
    // can be replaced for other uses of the dialog.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            LazyColumn {
                // Each row's content comes from profileSelectionContent, which gets the current
                // selection, that row's profile and the selection callback.
                items(
                    count = profiles.size,
                    key = ProfileSelectionItemKeyAdapter({ (it as MemorySpace).id }, profiles).let { k -> { i: Int -> k(i)!! } },
                    contentType = ProfileSelectionContentTypeAdapter(ProfileSelectionNullKeyDefault, profiles)
                ) { index ->
                    Column(content = profileSelectionContent(selectedProfileId, profiles[index], onProfileSelected))
                }
            }
        },
        confirmButton = { TextButton(onClick = onConfirm) { Text(confirmText) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } }
    )
}

/** Memory library backup card: memory and link counts of the active profile, export and import buttons. */
@Composable
fun MemoryManagementCard(
    totalMemoryCount: Int,
    totalMemoryLinkCount: Int,
    operationState: MemoryOperation,
    operationMessage: String,
    onExportClick: () -> Unit,
    onImportClick: () -> Unit
) {
    ElevatedCard(modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            SectionHeader(
                title = stringResource(R.string.backup_memory_library),
                subtitle = stringResource(R.string.backup_memory_library_subtitle),
                icon = Icons.Default.Psychology
            )
            // Memory and link counts get their own lines under the header; the other two cards put
            // their count in the subtitle.
            Text(stringResource(R.string.backup_memory_count, totalMemoryCount), style = MaterialTheme.typography.bodyMedium)
            Text(stringResource(R.string.backup_memory_link_count, totalMemoryLinkCount), style = MaterialTheme.typography.bodyMedium)
            // As with character cards, only export and import make this card busy.
            val busy = operationState == MemoryOperation.EXPORTING || operationState == MemoryOperation.IMPORTING
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = onExportClick, enabled = !busy) { Text(stringResource(R.string.backup_export)) }
                OutlinedButton(onClick = onImportClick, enabled = !busy) { Text(stringResource(R.string.backup_import)) }
            }
            OperationStatusText(busy, operationState == MemoryOperation.FAILED, operationMessage)
        }
    }
}

/** Asks what an import does with memories the profile already holds; [onSelected] gets the choice. */
@Composable
fun MemoryImportStrategyDialog(onSelected: (ImportStrategy) -> Unit, onDismiss: () -> Unit) {
    // Fixed display order; each entry pairs a strategy with the string ids of its title and
    // description.
    val options = listOf(
        Triple(ImportStrategy.SKIP, R.string.backup_memory_import_strategy_skip_title, R.string.backup_memory_import_strategy_skip_desc),
        Triple(ImportStrategy.UPDATE, R.string.backup_memory_import_strategy_update_title, R.string.backup_memory_import_strategy_update_desc),
        Triple(ImportStrategy.CREATE_NEW, R.string.backup_memory_import_strategy_create_new_title, R.string.backup_memory_import_strategy_create_new_desc)
    )
    // There is no confirm button: tapping an option calls onSelected at once, and Cancel or
    // dismissing closes without a choice.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.backup_memory_import_strategy_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(stringResource(R.string.backup_memory_import_strategy_question))
                // The whole option column is clickable, so tapping either its title or its
                // description picks the strategy.
                options.forEach { (strategy, title, desc) ->
                    Column(Modifier.fillMaxWidth().clickable { onSelected(strategy) }.padding(vertical = 4.dp)) {
                        Text(stringResource(title), style = MaterialTheme.typography.bodyLarge)
                        Text(stringResource(desc), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } }
    )
}
