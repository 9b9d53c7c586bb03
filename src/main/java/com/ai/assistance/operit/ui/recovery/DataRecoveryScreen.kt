/*
 * Provides a standalone recovery screen backed by an AndroidViewModel whose single state flow
 * holds the SQL text, the last output and a busy flag. Every action goes through run, which marks
 * busy, does its work on the IO dispatcher and replaces the output with the result text or an
 * error line. The screen collects that state and disables the action buttons while busy. It asks
 * for confirmation in a dialog before a snapshot import or a repair. The sample-query chips only
 * fill the SQL field; the user still has to run the query.
 */
package com.ai.assistance.operit.ui.recovery

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ai.assistance.operit.data.backup.RawSnapshotBackupManager
import com.ai.assistance.operit.data.db.ChatDatabase
import com.ai.assistance.operit.data.recovery.PreferencesHealthManager
import com.ai.assistance.operit.data.recovery.inspect
import com.ai.assistance.operit.data.recovery.repair
import com.ai.assistance.operit.ui.main.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** What the data recovery screen shows: the SQL text, the last output and whether work runs. */
data class DataRecoveryUiState(
    val sqlText: String = "",
    val output: String = "",
    val busy: Boolean = false
)

/**
 * Data recovery, run apart from the main app: SQL on the chat database, a check and repair of
 * the configuration stores and the database, and raw snapshots of the app's data.
 */
class DataRecoveryViewModel(application: Application) : AndroidViewModel(application) {
    private val _state = MutableStateFlow(DataRecoveryUiState())
    val state: StateFlow<DataRecoveryUiState> = _state.asStateFlow()

    fun setSqlText(sqlText: String) {
        _state.update { it.copy(sqlText = sqlText) }
    }

    /**
     * Busy is set before the launch, so the buttons disable at once. Any Exception from the block
     * becomes an "Error: " line with its message, or the exception's text when the message is
     * null. Busy is cleared in both cases, and the new output replaces the old.
     */
    private fun run(block: suspend () -> String) {
        _state.update { it.copy(busy = true) }
        viewModelScope.launch {
            val output = try {
                withContext(Dispatchers.IO) { block() }
            } catch (e: Exception) {
                "Error: " + (e.message ?: e.toString())
            }
            _state.update { it.copy(busy = false, output = output) }
        }
    }

    /** Runs the SQL on the chat database; a query lists its rows (at most 200), a statement just runs. */
    fun executeSql() {
        // Trimming lets a query with leading spaces still pass the test below. Blank input returns
        // here, so busy is never set.
        val sql = _state.value.sqlText.trim()
        if (sql.isEmpty()) return
        run {
            val db = ChatDatabase.getInstance(getApplication()).writableDatabase
            // The test looks only at the first word, case-insensitively: "Select * from chats" is
            // treated as a query, while "DELETE FROM chats" goes to execSQL and reports OK.
            val isQuery = Regex("^(select|pragma|with|explain)\\b", RegexOption.IGNORE_CASE).containsMatchIn(sql)
            if (!isQuery) {
                db.execSQL(sql)
                "OK"
            } else {
                db.rawQuery(sql, null).use { c ->
                    val rows = mutableListOf(c.columnNames.joinToString(" | "))
                    // The header counts toward rows.size, so the loop stops after 200 data rows. A
                    // 500-row result shows the header, 200 rows and "(500 rows)", because count
                    // reports the size of the full result.
                    while (c.moveToNext() && rows.size <= 200) {
                        // NULL columns print as the word NULL, and every other column is read as a
                        // string.
                        rows += (0 until c.columnCount).joinToString(" | ") { if (c.isNull(it)) "NULL" else c.getString(it) }
                    }
                    rows.joinToString("\n") + "\n(${c.count} rows)"
                }
            }
        }
    }

    /** Checks the chat database's integrity and the configuration stores. */
    fun checkDatabase() = run {
        val db = ChatDatabase.getInstance(getApplication()).readableDatabase
        // SQLite's integrity_check returns a single "ok" row when nothing is wrong, or one row per
        // problem; all rows are joined by newlines.
        val integrity = db.rawQuery("PRAGMA integrity_check", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList().joinToString("\n")
        }
        // The damaged list reads "none" when no configuration file is marked repairable.
        val report = PreferencesHealthManager.inspect(getApplication())
        "Database: $integrity\nConfiguration files checked: ${report.checkedFileNames.size}\n" +
            "Damaged: ${report.repairableFileNames.ifEmpty { listOf("none") }.joinToString()}"
    }

    /** Backs up and removes the damaged configuration files. */
    fun repairDatabase() = run {
        // The output names the removed files and the folder that holds the backup.
        val result = PreferencesHealthManager.repair(getApplication())
        "Removed: ${result.deletedFileNames.joinToString()}\nBackup: ${result.backupDir.path}"
    }

    /**
     * The output gives the path of the written snapshot.
     */
    fun exportSnapshot() = run {
        "Snapshot: " + RawSnapshotBackupManager.exportToBackupDir(getApplication()).path
    }

    /**
     * "Snapshot restored" appears only after the restore returns; if it throws, the Error line is
     * shown instead.
     */
    fun importSnapshot(uri: Uri) = run {
        RawSnapshotBackupManager.restoreFromBackupUri(getApplication(), uri)
        "Snapshot restored"
    }
}

/** The data recovery screen of [DataRecoveryActivity]. */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun DataRecoveryScreen() {
    val context = LocalContext.current
    // viewModel() scopes this to the hosting owner, so the SQL text and output survive
    // configuration changes.
    val viewModel: DataRecoveryViewModel = viewModel()
    val state by viewModel.state.collectAsState()
    // A picked file waits here until the user confirms; GetContent returns null when the picker is
    // cancelled, and then no dialog appears.
    var pendingImport by remember { mutableStateOf<Uri?>(null) }
    // Set by the repair button; only the dialog's confirm button calls repairDatabase.
    var confirmRepair by remember { mutableStateOf(false) }
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> pendingImport = uri }
    val S = ComposableSingletonsDataRecoveryActivityKt

    Scaffold(topBar = S.lambda_1212693990) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            item(content = S.lambda_123181060)
            item {
                Card(modifier = Modifier.fillMaxWidth()) {
                    FlowRow(modifier = Modifier.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // All four actions are disabled while a run is busy, so a second run
                        // cannot start from these buttons.
                        Button(onClick = viewModel::exportSnapshot, enabled = !state.busy, content = S.lambda_42423772)
                        // The picker is limited to zip files, and its result lands in
                        // pendingImport instead of importing at once.
                        OutlinedButton(onClick = { picker.launch("application/zip") }, enabled = !state.busy, content = S.lambda_1971119386)
                        OutlinedButton(onClick = viewModel::checkDatabase, enabled = !state.busy, content = S.lambda_326620228)
                        OutlinedButton(onClick = { confirmRepair = true }, enabled = !state.busy, content = S.lambda_469678718)
                    }
                }
            }
            item {
                Card(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Fills in a query that lists message count and total content length
                            // per chat, largest first.
                            AssistChip(
                                onClick = { viewModel.setSqlText("SELECT chat_id, COUNT(*) AS messages, SUM(LENGTH(content)) AS bytes FROM messages GROUP BY chat_id ORDER BY bytes DESC") },
                                label = S.lambda_1273973994,
                                leadingIcon = S.lambda_1724398023
                            )
                            // Fills in a query that counts message variants and sums their content
                            // length.
                            AssistChip(
                                onClick = { viewModel.setSqlText("SELECT COUNT(*) AS variants, SUM(LENGTH(content)) AS bytes FROM message_variants") },
                                label = S.lambda_2016256621,
                                leadingIcon = S.lambda_56385841
                            )
                            // Fills in a query that lists the columns of the chats table.
                            AssistChip(
                                onClick = { viewModel.setSqlText("PRAGMA table_info(chats)") },
                                label = S.lambda_877819186,
                                leadingIcon = S.lambda_1344505648
                            )
                        }
                        // Each edit goes to the view-model and comes back as state.sqlText.
                        OutlinedTextField(
                            value = state.sqlText,
                            onValueChange = SetSqlTextReference(viewModel)::invoke,
                            label = S.lambda_801783000,
                            modifier = Modifier.fillMaxWidth(),
                            textStyle = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace)
                        )
                        // Also needs non-blank text, which matches executeSql's own early return.
                        Button(onClick = viewModel::executeSql, enabled = !state.busy && state.sqlText.isNotBlank(), content = S.lambda_978943294)
                    }
                }
            }
            // The progress bar shows for the whole time a run is busy.
            if (state.busy) item { LinearProgressIndicator(modifier = Modifier.fillMaxWidth()) }
            // Output is empty only until the first run finishes, because the text of every run
            // includes a fixed non-empty part.
            if (state.output.isNotEmpty()) {
                item {
                    // Selectable, so the output can be copied.
                    SelectionContainer {
                        Text(state.output, fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
            // FLAG_ACTIVITY_NEW_TASK lets the start work even when the context is not an Activity.
            item {
                TextButton(
                    onClick = {
                        context.startActivity(Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    },
                    content = S.lambda_1883489679
                )
            }
            item(content = S.lambda_450978496)
        }
    }

    // Confirming clears pendingImport first, which closes the dialog; dismissing drops the picked
    // file without importing.
    pendingImport?.let { uri ->
        AlertDialog(
            onDismissRequest = { pendingImport = null },
            title = S.lambda_246830781,
            text = S.lambda_950693756,
            confirmButton = { TextButton(onClick = { pendingImport = null; viewModel.importSnapshot(uri) }, content = S.lambda_2023994884) },
            dismissButton = { TextButton(onClick = { pendingImport = null }, content = S.lambda_863246462) }
        )
    }
    // The repair runs only from this dialog's confirm button; dismissing leaves the files
    // untouched.
    if (confirmRepair) {
        AlertDialog(
            onDismissRequest = { confirmRepair = false },
            title = S.lambda_8749265,
            text = S.lambda_1921481584,
            confirmButton = { TextButton(onClick = { confirmRepair = false; viewModel.repairDatabase() }, content = S.lambda_840895720) },
            dismissButton = { TextButton(onClick = { confirmRepair = false }, content = S.lambda_406390122) }
        )
    }
}
