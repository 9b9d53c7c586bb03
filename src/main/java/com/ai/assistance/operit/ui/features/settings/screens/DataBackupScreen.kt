/*
 * Backs the data and backup settings screen and the helpers its cards call. DataBackupScreen owns
 * all state as remembered MutableStates and passes them into suspend helpers. Each helper first
 * sets a busy operation value and clears its message, then ends in a done or FAILED value with a
 * message, which the cards show through OperationStatusText. Files arrive through
 * ACTION_OPEN_DOCUMENT launchers whose results start imports directly, except memory files, which
 * go through a profile dialog and then a strategy dialog. Counts come from collected flows, from
 * the active memory profile and from a scan of the backup folders on IO, which runs again after
 * exports.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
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
import com.ai.assistance.operit.data.backup.OperitBackupDirs
import com.ai.assistance.operit.data.backup.RoomDatabaseBackupManager
import com.ai.assistance.operit.data.backup.RoomDatabaseBackupPreferences
import com.ai.assistance.operit.data.backup.RoomDatabaseRestoreManager
import com.ai.assistance.operit.data.model.ChatHistory
import com.ai.assistance.operit.data.model.MemorySpace
import com.ai.assistance.operit.data.preferences.CharacterCardManager
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import com.ai.assistance.operit.data.repository.ChatExportFormat
import com.ai.assistance.operit.data.repository.ChatHistoryManager
import com.ai.assistance.operit.data.repository.MemoryRepository
import com.ai.assistance.operit.data.repository.exportChatHistories
import com.ai.assistance.operit.data.repository.importChatHistoriesFromJson
import com.ai.assistance.operit.ui.features.settings.components.ChatHistoryExportDialog
import com.ai.assistance.operit.ui.features.settings.components.ChatHistoryOperation
import com.ai.assistance.operit.ui.features.settings.components.MemoryImportStrategyDialog
import com.ai.assistance.operit.ui.features.settings.components.MemoryManagementCard
import com.ai.assistance.operit.ui.features.settings.components.MemoryOperation
import com.ai.assistance.operit.ui.features.settings.components.ProfileSelectionDialog
import com.ai.assistance.operit.ui.features.settings.components.CharacterCardOperation
import com.ai.assistance.operit.ui.features.settings.components.ModelConfigOperation
import com.ai.assistance.operit.ui.features.settings.components.OperationStatusText
import com.ai.assistance.operit.ui.features.settings.components.SectionHeader
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// State accessors of the backup cards.
internal fun getTotalChatCount(state: MutableState<Int>): Int = state.value
/**
 * These one-line accessors read or write the given state directly; any composable reading that
 * state recomposes on a write.
 */
internal fun getChatOperation(state: MutableState<ChatHistoryOperation>): ChatHistoryOperation = state.value
internal fun getChatOperationMessage(state: MutableState<String>): String = state.value
internal fun setShowDeleteConfirmDialog(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun getTotalCharacterCardCount(state: MutableState<Int>): Int = state.value
internal fun getCharacterCardOperation(state: MutableState<CharacterCardOperation>): CharacterCardOperation = state.value
internal fun getCharacterCardOperationMessage(state: MutableState<String>): String = state.value
internal fun setCharacterCardOperation(state: MutableState<CharacterCardOperation>, value: CharacterCardOperation) { state.value = value }
internal fun setCharacterCardOperationMessage(state: MutableState<String>, value: String) { state.value = value }

/** Opens the document picker for a chat export (JSON). */
class ChatFilePickerAction(
    private val launcher: ManagedActivityResultLauncher<Intent, ActivityResult>
) : () -> Unit {
    /**
     * The launcher's own callback decides what happens to the picked document; this only starts
     * the picker.
     */
    override fun invoke() {
        launcher.launch(Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            // CATEGORY_OPENABLE limits the picker to documents that can be opened as a stream,
            // which is how imports read them.
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "application/json"
        })
    }
}

/** Shows the export format dialog. */
class ShowExportFormatDialogAction(private val showExportFormatDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showExportFormatDialog.value = true
    }
}

/** What deleting every chat did: deleted chats, and locked chats left alone. */
data class DeleteAllChatHistoriesResult(val deletedCount: Int, val skippedLockedCount: Int)

/** Deletes every chat that is not locked. */
suspend fun deleteAllChatHistories(context: Context): DeleteAllChatHistoriesResult {
    /**
     * ChatHistoryManager is taken as a shared instance from getInstance, not created per call.
     */
    val manager = ChatHistoryManager.getInstance(context)
    var deleted = 0
    var skipped = 0
    /**
     * first() takes the current list once, so chats added during the loop are not touched. A false
     * result from deleteChatHistory is counted as skipped. Example: 5 chats with 2 refused gives
     * (3, 2); an empty list gives (0, 0).
     */
    manager.chatHistoriesFlow.first().forEach { if (manager.deleteChatHistory(it.id)) deleted++ else skipped++ }
    /**
     * The counts are returned as-is for the caller to report.
     */
    return DeleteAllChatHistoriesResult(deleted, skipped)
}

/** Backs up the chat database now, whatever the daily schedule says. */
fun createRoomDbBackup(context: Context): RoomDatabaseBackupManager.BackupResult =
    RoomDatabaseBackupManager.backupIfNeeded(context, true)

/** Exports the picked chats into the chat backup folder. */
internal suspend fun exportChatHistoriesWithStatus(
    context: Context,
    chatIds: Set<String>,
    format: ChatExportFormat,
    operationState: MutableState<ChatHistoryOperation>,
    operationMessage: MutableState<String>
) {
    // Setting the busy state and clearing the old message before the work means the card shows
    // progress rather than a stale result.
    operationState.value = ChatHistoryOperation.EXPORTING
    operationMessage.value = ""
    try {
        // The export writes into the chat backup folder and returns the written file with the
        // number of chats exported.
        val (file, count) = ChatHistoryManager.getInstance(context)
            .exportChatHistories(chatIds, format, OperitBackupDirs.chatDir())
        operationState.value = ChatHistoryOperation.EXPORTED
        // The success text takes the count and the file's absolute path.
        operationMessage.value = context.getString(R.string.backup_chat_export_result_success, count, file.absolutePath)
    } catch (e: Exception) {
        operationState.value = ChatHistoryOperation.FAILED
        // localizedMessage can be null, so the exception's toString is used as a fallback.
        operationMessage.value = context.getString(R.string.backup_export_failed_with_reason, e.localizedMessage ?: e.toString())
    }
}

/** Imports chats from a JSON export the user picked. */
internal suspend fun importChatHistoriesWithStatus(
    context: Context,
    uri: Uri,
    operationState: MutableState<ChatHistoryOperation>,
    operationMessage: MutableState<String>
) {
    operationState.value = ChatHistoryOperation.IMPORTING
    operationMessage.value = ""
    try {
        // openInputStream can return null, which makes content null through the safe calls. use
        // closes the reader, and the whole file is read into memory as one string.
        val content = context.contentResolver.openInputStream(uri)?.bufferedReader()?.use { it.readText() }
        // An unreadable file ends the import as FAILED before any parsing.
        if (content == null) {
            operationState.value = ChatHistoryOperation.FAILED
            operationMessage.value = context.getString(R.string.backup_import_failed_unreadable_file)
            return
        }
        // The result reports how many chats were new, updated and skipped, and all three go into
        // the message.
        val result = ChatHistoryManager.getInstance(context).importChatHistoriesFromJson(content)
        operationState.value = ChatHistoryOperation.IMPORTED
        operationMessage.value =
            context.getString(R.string.backup_chat_import_result_success, result.new, result.updated, result.skipped)
    } catch (e: Exception) {
        operationState.value = ChatHistoryOperation.FAILED
        operationMessage.value = context.getString(R.string.backup_import_failed_with_reason, e.localizedMessage ?: e.toString())
    }
}

/** Raw snapshot buttons: back up all app data now, or pick a snapshot to restore. */
@Composable
internal fun RawSnapshotRestoreActions(
    scope: CoroutineScope,
    context: Context,
    rawSnapshotOperationState: MutableState<RawSnapshotOperation>,
    rawSnapshotOperationMessage: MutableState<String>,
    rawSnapshotRestoreFilePickerLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>
) {
    // busy covers both backing up and restoring, so both buttons are disabled while either is
    // running.
    val busy = rawSnapshotOperationState.value == RawSnapshotOperation.BACKING_UP ||
        rawSnapshotOperationState.value == RawSnapshotOperation.RESTORING
    OutlinedButton(
        enabled = !busy,
        onClick = { scope.launch { runRawSnapshotExport(context, rawSnapshotOperationState, rawSnapshotOperationMessage) } }
    ) { Text(stringResource(R.string.backup_raw_snapshot_backup_now)) }
    OutlinedButton(
        enabled = !busy,
        onClick = {
            rawSnapshotRestoreFilePickerLauncher.launch(Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "application/zip"
            })
        }
    ) { Text(stringResource(R.string.backup_raw_snapshot_restore)) }
}

/** The state and message of the last raw snapshot action. */
@Composable
internal fun RawSnapshotOperationStatus(
    rawSnapshotOperationState: MutableState<RawSnapshotOperation>,
    rawSnapshotOperationMessage: MutableState<String>
) {
    // The state is read once so that busy and failed are derived from the same value.
    val state = rawSnapshotOperationState.value
    OperationStatusText(
        busy = state == RawSnapshotOperation.BACKING_UP || state == RawSnapshotOperation.RESTORING,
        failed = state == RawSnapshotOperation.FAILED,
        message = rawSnapshotOperationMessage.value
    )
}

/**
 * Data and backup: chat history export / import / delete, character card, memory and model config
 * backups, backup file counts, raw snapshot backup and restore, chat database backups.
 */
@Composable
fun DataBackupScreen() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The managers are remembered, so recompositions keep the same instances.
    val chatHistoryManager = remember { ChatHistoryManager.getInstance(context) }
    val characterCardManager = remember { CharacterCardManager.getInstance(context) }
    val modelConfigManager = remember { ModelConfigManager(context) }
    val roomDbBackupPreferences = remember { RoomDatabaseBackupPreferences(context) }

    val histories = remember { mutableStateOf<List<ChatHistory>>(emptyList()) }
    val totalChatCount = remember { mutableStateOf(0) }
    val chatOperation = remember { mutableStateOf(ChatHistoryOperation.IDLE) }
    val chatOperationMessage = remember { mutableStateOf("") }
    val showExportFormatDialog = remember { mutableStateOf(false) }
    val showDeleteConfirmDialog = remember { mutableStateOf(false) }
    // A non-null exportFormat opens ChatHistoryExportDialog and null closes it; the format chooser
    // sets it.
    var exportFormat by remember { mutableStateOf<ChatExportFormat?>(null) }
    // Preset to every chat id when a format is chosen, then edited in the export dialog.
    var selectedChatIds by remember { mutableStateOf<Set<String>>(emptySet()) }

    val totalCharacterCardCount = remember { mutableStateOf(0) }
    val characterCardOperation = remember { mutableStateOf(CharacterCardOperation.IDLE) }
    val characterCardOperationMessage = remember { mutableStateOf("") }

    val totalModelConfigCount = remember { mutableStateOf(0) }
    val modelConfigOperation = remember { mutableStateOf(ModelConfigOperation.IDLE) }
    val modelConfigOperationMessage = remember { mutableStateOf("") }
    val exportedModelConfigPath = remember { mutableStateOf("") }
    val showModelConfigExportWarning = remember { mutableStateOf(false) }

    val userPreferencesManager = remember { UserPreferencesManager.getInstance(context) }
    // Until the first emission the id is "default", so memory counts load for "default" and load
    // again once the real id arrives.
    val activeProfileId = userPreferencesManager.activeMemorySpaceIdFlow.collectAsState(initial = "default")
    val memorySpaceIds by userPreferencesManager.memorySpaceListFlow.collectAsState(initial = emptyList())
    val allProfiles = remember { mutableStateOf<List<MemorySpace>>(emptyList()) }
    val memoryRepo = remember { mutableStateOf<MemoryRepository?>(null) }
    val totalMemoryCount = remember { mutableStateOf(0) }
    val totalMemoryLinkCount = remember { mutableStateOf(0) }
    val memoryOperation = remember { mutableStateOf(MemoryOperation.IDLE) }
    val memoryOperationMessage = remember { mutableStateOf("") }
    val showExportProfileDialog = remember { mutableStateOf(false) }
    // Reset to the active profile each time the export dialog opens.
    val selectedExportProfileId = remember { mutableStateOf("default") }
    // A non-null value holds the picked memory file and opens the profile dialog; it is cleared
    // when a strategy is chosen or the dialogs are dismissed.
    val pendingMemoryUri = remember { mutableStateOf<Uri?>(null) }
    // Reset to the active profile each time a memory file is picked.
    val selectedImportProfileId = remember { mutableStateOf("default") }
    val showImportStrategyDialog = remember { mutableStateOf(false) }

    val isScanning = remember { mutableStateOf(false) }
    val chatBackupFileCount = remember { mutableStateOf(0) }
    val characterCardBackupFileCount = remember { mutableStateOf(0) }
    val memoryBackupFileCount = remember { mutableStateOf(0) }
    val modelConfigBackupFileCount = remember { mutableStateOf(0) }
    val roomDbBackupFileCount = remember { mutableStateOf(0) }
    val recentRoomDbBackups = remember { mutableStateOf<List<File>>(emptyList()) }

    val rawSnapshotOperation = remember { mutableStateOf(RawSnapshotOperation.IDLE) }
    val rawSnapshotOperationMessage = remember { mutableStateOf("") }

    val roomDbOperation = remember { mutableStateOf(RoomDatabaseBackupOperation.IDLE) }
    val roomDbOperationMessage = remember { mutableStateOf("") }
    val roomDbRestoreOperation = remember { mutableStateOf(RoomDatabaseRestoreOperation.IDLE) }
    val dailyBackupEnabled = remember { mutableStateOf(roomDbBackupPreferences.dailyBackupEnabled) }
    // Seeded from preferences once; the + and − buttons change this value and also call the
    // preference actions.
    val roomDbMaxBackupCount = remember { mutableIntStateOf(roomDbBackupPreferences.maxBackupCount) }

    // Each call launches a new coroutine and returns its Job. The scan runs on IO and writes the
    // scanning flag, the five file counts and the list of recent database backups.
    fun rescan() = scope.launch {
        withContext(Dispatchers.IO) {
            scanBackupFiles(
                context, isScanning, chatBackupFileCount, characterCardBackupFileCount, memoryBackupFileCount,
                modelConfigBackupFileCount, roomDbBackupFileCount, recentRoomDbBackups
            )
        }
    }

    // Keyed on Unit, so it runs once when the screen enters composition. Each collect is in its
    // own child launch because collect suspends until its flow ends; without launch, the later
    // collectors and rescan would wait behind the first.
    LaunchedEffect(Unit) {
        // A new chat list replaces histories and the total together, so the count always matches
        // the list.
        launch { chatHistoryManager.chatHistoriesFlow.collect { histories.value = it; totalChatCount.value = it.size } }
        launch { characterCardManager.characterCardListFlow.collect(CharacterCardCountCollector(totalCharacterCardCount)) }
        launch { modelConfigManager.configListFlow.collect(ModelConfigCountCollector(totalModelConfigCount)) }
        rescan()
    }
    LaunchedEffect(memorySpaceIds) {
        // An empty id list falls back to "default". Each id is turned into a MemorySpace by taking
        // the first value of its flow, one at a time, and the effect reruns when the list changes.
        allProfiles.value = memorySpaceIds.ifEmpty { listOf("default") }.map { userPreferencesManager.getMemorySpaceFlow(it).first() }
    }
    LaunchedEffect(activeProfileId.value) {
        // The counts are of the active profile; a store that can't open leaves them at 0.
        totalMemoryCount.value = 0
        totalMemoryLinkCount.value = 0
        // The repository is stored in memoryRepo, which the import helper later receives.
        val repo = MemoryRepository(context, activeProfileId.value)
        memoryRepo.value = repo
        withContext(Dispatchers.IO) {
            runCatching {
                // The "*" search is counted without document nodes, and links are counted as graph
                // edges. Example: 10 results, 2 of them document nodes, gives a count of 8.
                totalMemoryCount.value = repo.searchMemories("*").count { !it.isDocumentNode }
                totalMemoryLinkCount.value = repo.getMemoryGraph().edges.size
            }
        }
    }

    // Each launcher acts only when the result is RESULT_OK and carries a Uri; cancelling the
    // picker does nothing.
    val chatFilePickerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val uri = result.data?.data
        if (result.resultCode == Activity.RESULT_OK && uri != null) {
            scope.launch { importChatHistoriesWithStatus(context, uri, chatOperation, chatOperationMessage) }
        }
    }
    val characterCardFilePickerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val uri = result.data?.data
        if (result.resultCode == Activity.RESULT_OK && uri != null) {
            scope.launch {
                importCharacterCards(context, uri, characterCardManager, characterCardOperation, characterCardOperationMessage)
            }
        }
    }
    val modelConfigFilePickerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val uri = result.data?.data
        if (result.resultCode == Activity.RESULT_OK && uri != null) {
            scope.launch {
                importModelConfigFile(context, uri, modelConfigManager, modelConfigOperation, modelConfigOperationMessage)
            }
        }
    }
    val memoryFilePickerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val uri = result.data?.data
        if (result.resultCode == Activity.RESULT_OK && uri != null) {
            // Memory import does not start here. It records the Uri and presets the target profile
            // to the active one, which opens the profile dialog further down.
            selectedImportProfileId.value = activeProfileId.value
            pendingMemoryUri.value = uri
        }
    }
    val rawSnapshotRestoreFilePickerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val uri = result.data?.data
        if (result.resultCode == Activity.RESULT_OK && uri != null) {
            scope.launch { restoreRawSnapshot(context, uri, rawSnapshotOperation, rawSnapshotOperationMessage) }
        }
    }

    // These objects bundle the chat and character card states and launchers, and each LazyColumn
    // item below invokes one to draw its card.
    val dataManagementItem = DataManagementItem(
        totalChatCount, chatOperation, chatOperationMessage, showExportFormatDialog,
        chatFilePickerLauncher, showDeleteConfirmDialog
    )
    val characterCardManagementItem = CharacterCardManagementItem(
        totalCharacterCardCount, characterCardOperation, characterCardOperationMessage, scope,
        characterCardManager, context, characterCardFilePickerLauncher
    )

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item { with(dataManagementItem) { invoke() } }
        item { with(characterCardManagementItem) { invoke() } }
        item {
            // Export first presets the export profile to the active one and then opens the profile
            // dialog; import opens the memory file picker.
            MemoryManagementCard(
                totalMemoryCount.value, totalMemoryLinkCount.value, memoryOperation.value, memoryOperationMessage.value,
                onExportClick = {
                    selectedExportProfileId.value = activeProfileId.value
                    ShowExportProfileDialogAction(showExportProfileDialog)()
                },
                onImportClick = MemoryFilePickerAction(memoryFilePickerLauncher)
            )
        }
        item {
            ElevatedCard(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    SectionHeader(
                        stringResource(R.string.backup_model_config_title),
                        stringResource(R.string.backup_model_config_count, totalModelConfigCount.value),
                        Icons.Default.Settings
                    )
                    // Export and import disable both buttons while either is running.
                    val busy = modelConfigOperation.value == ModelConfigOperation.EXPORTING ||
                        modelConfigOperation.value == ModelConfigOperation.IMPORTING
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedButton(enabled = !busy, onClick = {
                            scope.launch {
                                // exportModelConfigs receives the path and warning states; setting
                                // the warning flag opens the dialog at the end of this screen,
                                // which shows the stored path.
                                exportModelConfigs(
                                    modelConfigManager, context, modelConfigOperation, exportedModelConfigPath,
                                    showModelConfigExportWarning, modelConfigOperationMessage
                                )
                            }
                        }) { Text(stringResource(R.string.backup_export)) }
                        OutlinedButton(enabled = !busy, onClick = {
                            modelConfigFilePickerLauncher.launch(Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                                addCategory(Intent.CATEGORY_OPENABLE)
                                type = "application/json"
                            })
                        }) { Text(stringResource(R.string.backup_import)) }
                    }
                    OperationStatusText(busy, modelConfigOperation.value == ModelConfigOperation.FAILED, modelConfigOperationMessage.value)
                }
            }
        }
        item {
            ElevatedCard(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    SectionHeader(
                        stringResource(R.string.backup_files_title),
                        OperitBackupDirs.operitRootDir().absolutePath,
                        Icons.Default.Folder
                    )
                    Text(stringResource(R.string.backup_files_chat_count, chatBackupFileCount.value))
                    Text(stringResource(R.string.backup_files_character_card_count, characterCardBackupFileCount.value))
                    Text(stringResource(R.string.backup_files_memory_count, memoryBackupFileCount.value))
                    Text(stringResource(R.string.backup_files_model_config_count, modelConfigBackupFileCount.value))
                    Text(stringResource(R.string.backup_files_room_db_count, roomDbBackupFileCount.value))
                    // Rescan stays disabled while a scan is in progress.
                    OutlinedButton(enabled = !isScanning.value, onClick = { rescan() }) {
                        Text(stringResource(R.string.backup_files_rescan))
                    }
                }
            }
        }
        item {
            RawSnapshotBackupItem(scope, context, rawSnapshotOperation, rawSnapshotOperationMessage, rawSnapshotRestoreFilePickerLauncher)
        }
        item {
            ElevatedCard(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    SectionHeader(
                        stringResource(R.string.backup_room_db_title),
                        stringResource(R.string.backup_room_db_subtitle),
                        Icons.Default.Storage
                    )
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(stringResource(R.string.backup_room_db_daily), Modifier.weight(1f))
                        // The switch updates its state at once, then persists the choice through
                        // toggleDailyBackup in a coroutine.
                        Switch(checked = dailyBackupEnabled.value, onCheckedChange = { enabled ->
                            dailyBackupEnabled.value = enabled
                            scope.launch { toggleDailyBackup(roomDbBackupPreferences, enabled, context) }
                        })
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(stringResource(R.string.backup_room_db_max_count, roomDbMaxBackupCount.intValue), Modifier.weight(1f))
                        // "−" calls DecreaseMaxBackupCount, which is also given the scan states,
                        // then lowers the shown count with a floor of 1. Example: 1 stays 1.
                        TextButton(onClick = {
                            DecreaseMaxBackupCount(
                                scope, roomDbMaxBackupCount, roomDbBackupPreferences, context, isScanning,
                                roomDbBackupFileCount, recentRoomDbBackups
                            )()
                            roomDbMaxBackupCount.intValue = (roomDbMaxBackupCount.intValue - 1).coerceAtLeast(1)
                        }) { Text("-") }
                        // "+" calls IncreaseMaxBackupCount, then raises the shown count with a
                        // ceiling of 100. Example: 100 stays 100.
                        TextButton(onClick = {
                            IncreaseMaxBackupCount(scope, roomDbMaxBackupCount, roomDbBackupPreferences)()
                            roomDbMaxBackupCount.intValue = (roomDbMaxBackupCount.intValue + 1).coerceAtMost(100)
                        }) { Text("+") }
                    }
                    // The button is disabled only while a database backup is running.
                    OutlinedButton(
                        enabled = roomDbOperation.value != RoomDatabaseBackupOperation.BACKING_UP,
                        onClick = {
                            scope.launch {
                                // runRoomDbBackup receives the scan states along with the backup
                                // state and message.
                                runRoomDbBackup(
                                    context, roomDbBackupPreferences, roomDbOperation, roomDbOperationMessage,
                                    isScanning, roomDbBackupFileCount, recentRoomDbBackups
                                )
                            }
                        }
                    ) { Text(stringResource(R.string.backup_room_db_backup_now)) }
                    // One status line covers both backup and restore: it shows busy if either is
                    // running and failed if either failed. Both write roomDbOperationMessage, so
                    // the text comes from whichever finished last.
                    OperationStatusText(
                        roomDbOperation.value == RoomDatabaseBackupOperation.BACKING_UP ||
                            roomDbRestoreOperation.value == RoomDatabaseRestoreOperation.RESTORING,
                        roomDbOperation.value == RoomDatabaseBackupOperation.FAILED ||
                            roomDbRestoreOperation.value == RoomDatabaseRestoreOperation.FAILED,
                        roomDbOperationMessage.value
                    )
                    // Each recent backup file from the last scan gets a row with its own restore
                    // button.
                    recentRoomDbBackups.value.forEach { file ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(file.name, style = MaterialTheme.typography.bodySmall, modifier = Modifier.weight(1f))
                            TextButton(onClick = {
                                scope.launch {
                                    // The restore runs on IO. Success names the restored file, and
                                    // failure shows the exception's message directly.
                                    roomDbRestoreOperation.value = RoomDatabaseRestoreOperation.RESTORING
                                    try {
                                        withContext(Dispatchers.IO) { RoomDatabaseRestoreManager.restore(context, file) }
                                        roomDbRestoreOperation.value = RoomDatabaseRestoreOperation.SUCCESS
                                        roomDbOperationMessage.value = context.getString(R.string.backup_room_db_restore_success, file.name)
                                    } catch (e: Exception) {
                                        roomDbRestoreOperation.value = RoomDatabaseRestoreOperation.FAILED
                                        roomDbOperationMessage.value = e.localizedMessage ?: e.toString()
                                    }
                                }
                            }) { Text(stringResource(R.string.backup_room_db_restore)) }
                        }
                    }
                }
            }
        }
    }

    if (showExportFormatDialog.value) {
        AlertDialog(
            onDismissRequest = { showExportFormatDialog.value = false },
            title = { Text(stringResource(R.string.backup_select_export_format)) },
            text = {
                Column {
                    // Every export format is listed. Tapping a row closes this dialog, preselects
                    // all chats and sets exportFormat, which opens the export dialog. The
                    // RadioButton has onClick set to null, so the row handles the tap.
                    ChatExportFormat.values().forEach { format ->
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier.fillMaxWidth().clickable {
                                showExportFormatDialog.value = false
                                selectedChatIds = histories.value.map { it.id }.toSet()
                                exportFormat = format
                            }
                        ) {
                            RadioButton(selected = false, onClick = null)
                            Text(format.name)
                        }
                    }
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { showExportFormatDialog.value = false }) { Text(stringResource(R.string.cancel)) } }
        )
    }
    // Confirm clears exportFormat first so the dialog closes. The export then runs, and rescan
    // starts only after it finishes because both run in order in one coroutine.
    exportFormat?.let { format ->
        ChatHistoryExportDialog(
            histories = histories.value,
            selectedChatIds = selectedChatIds,
            onSelectionChanged = { selectedChatIds = it },
            onConfirm = { ids ->
                exportFormat = null
                scope.launch {
                    exportChatHistoriesWithStatus(context, ids, format, chatOperation, chatOperationMessage)
                    rescan()
                }
            },
            onDismiss = { exportFormat = null }
        )
    }
    // Confirm closes the dialog before deleting; the helper reports through the chat operation
    // state and message.
    if (showDeleteConfirmDialog.value) {
        AlertDialog(
            onDismissRequest = { showDeleteConfirmDialog.value = false },
            title = { Text(stringResource(R.string.backup_delete_all_confirm_title)) },
            text = { Text(stringResource(R.string.backup_delete_all_confirm_message)) },
            confirmButton = {
                TextButton(onClick = {
                    showDeleteConfirmDialog.value = false
                    scope.launch { deleteAllChatHistoriesWithStatus(context, chatOperation, chatOperationMessage) }
                }) { Text(stringResource(R.string.backup_delete_all)) }
            },
            dismissButton = { TextButton(onClick = { showDeleteConfirmDialog.value = false }) { Text(stringResource(R.string.cancel)) } }
        )
    }
    // Confirm closes the dialog, exports the chosen profile and rescans after the export
    // completes.
    if (showExportProfileDialog.value) {
        ProfileSelectionDialog(
            profiles = allProfiles.value,
            selectedProfileId = selectedExportProfileId.value,
            onProfileSelected = { selectedExportProfileId.value = it },
            onConfirm = {
                setShowExportProfileDialog(showExportProfileDialog, false)
                scope.launch {
                    exportMemoriesWithStatus(context, selectedExportProfileId.value, memoryOperation, memoryOperationMessage)
                    rescan()
                }
            },
            onDismiss = { setShowExportProfileDialog(showExportProfileDialog, false) },
            title = stringResource(R.string.backup_memory_export_profile_title),
            confirmText = stringResource(R.string.backup_export)
        )
    }
    // This profile dialog shows while a file is pending and the strategy dialog is closed.
    // Confirming opens the strategy dialog, which hides this one but keeps the pending Uri for the
    // next step.
    if (pendingMemoryUri.value != null && !showImportStrategyDialog.value) {
        ProfileSelectionDialog(
            profiles = allProfiles.value,
            selectedProfileId = selectedImportProfileId.value,
            onProfileSelected = { selectedImportProfileId.value = it },
            onConfirm = { showImportStrategyDialog.value = true },
            onDismiss = { pendingMemoryUri.value = null },
            title = stringResource(R.string.backup_memory_import_profile_title)
        )
    }
    // The Uri is read before the states are cleared, then imported into the chosen profile.
    // Dismissing clears both states, so the picked file is dropped without importing.
    if (showImportStrategyDialog.value) {
        MemoryImportStrategyDialog(
            onSelected = { strategy ->
                val uri = pendingMemoryUri.value
                showImportStrategyDialog.value = false
                pendingMemoryUri.value = null
                if (uri != null) {
                    scope.launch {
                        // The import helper also receives the active profile, the repository and
                        // the count states, along with the profile list.
                        importMemoriesWithStatus(
                            context, uri, strategy, memoryOperation, selectedImportProfileId, allProfiles,
                            memoryOperationMessage, activeProfileId, memoryRepo, totalMemoryCount, totalMemoryLinkCount
                        )
                    }
                }
            },
            onDismiss = { showImportStrategyDialog.value = false; pendingMemoryUri.value = null }
        )
    }
    // This dialog shows the path of the exported model config file and has only an OK button.
    if (showModelConfigExportWarning.value) {
        AlertDialog(
            onDismissRequest = { showModelConfigExportWarning.value = false },
            title = { Text(stringResource(R.string.backup_model_config_export_warning_title)) },
            text = { Text(stringResource(R.string.backup_model_config_export_warning_message, exportedModelConfigPath.value)) },
            confirmButton = { TextButton(onClick = { showModelConfigExportWarning.value = false }) { Text(stringResource(R.string.ok)) } }
        )
    }
}
