/*
 * Drives the chat-history migration screen from one MigrationState value in remembered state:
 * buttons and the file picker change it, and the when block redraws the content to match. The main
 * button stamps the current version and sets Completed(0). The LaunchedEffect watches for
 * Completed and passes it to checkMigrationCompletion along with onMigrationComplete. Manual
 * export moves through Exporting to Exported or Failed. A picked file's URI goes to
 * importChatHistoryFromUri together with the same state. Every other button either hands
 * onMigrationComplete to a click handler or hands migrationState to one that returns the screen to
 * an earlier state.
 */
package com.ai.assistance.operit.ui.features.migration.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.migration.ChatHistoryMigrationManager
import kotlinx.coroutines.launch

/**
 * The chat-history migration screen the app opens on while the stored chat history is older than
 * the current version: start the migration or skip it, export / import a backup, and the manual
 * backup / migration of the advanced options. [onMigrationComplete] continues to the app.
 * Its constant button labels come from `ComposableSingletons$MigrationScreenKt`.
 */
@Composable
fun MigrationScreen(onMigrationComplete: () -> Unit) {
    // This context is passed to the manager, the export handler and the import helper.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember keeps one manager across recompositions instead of building one per frame.
    val migrationManager = remember { ChatHistoryMigrationManager(context) }
    // Starts at Initial each time the screen enters composition; the state is not saved beyond it.
    val migrationState = remember { mutableStateOf<MigrationState>(MigrationState.Initial) }
    // The callback acts only when the result carries a URI. Cancelling the picker returns no data,
    // and nothing happens.
    val filePickerLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            result.data?.data?.let { uri -> scope.launch { importChatHistoryFromUri(context, uri, migrationManager, migrationState) } }
        }
    // Read once per composition so the LaunchedEffect and the when branch see the same value;
    // reading it also makes this screen recompose on every change.
    val state = migrationState.value

    // A migration that had no chats to carry over goes straight on to the app.
    LaunchedEffect(state) {
        // Keyed on state, so the effect reruns on every state change and acts only on Completed.
        if (state is MigrationState.Completed) checkMigrationCompletion(state, onMigrationComplete)
    }

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        // The column scrolls so the advanced card stays reachable on short screens.
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(stringResource(R.string.migration_title), style = MaterialTheme.typography.headlineSmall)
            // Each MigrationState case gets its own content; the three busy states share one
            // branch.
            when (state) {
                MigrationState.Initial -> {
                    Text(stringResource(R.string.migration_description), style = MaterialTheme.typography.bodyMedium)
                    Button(
                        onClick = {
                            // The chats already live in the current store: the migration stamps
                            // the current version, with no chats left to carry over.
                            scope.launch {
                                // InProgress is set first so the spinner shows while the version
                                // is written.
                                migrationState.value = MigrationState.InProgress
                                // Setting Completed(0) afterwards feeds the LaunchedEffect above.
                                migrationManager.updateMigrationVersion()
                                migrationState.value = MigrationState.Completed(0)
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        content = `ComposableSingletons$MigrationScreenKt`.lambda_1
                    )
                    // Leaves the screen through onMigrationComplete without the version write the
                    // main button does.
                    OutlinedButton(
                        onClick = MigrationCompleteAction(onMigrationComplete),
                        modifier = Modifier.fillMaxWidth(),
                        content = `ComposableSingletons$MigrationScreenKt`.lambda_2
                    )
                    // Manual backup and manual migration sit side by side. The card below receives
                    // the same scope, manager, context, state and launcher.
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                        OutlinedButton(
                            onClick = startMigrationAction(scope, migrationManager, context, migrationState),
                            content = `ComposableSingletons$MigrationScreenKt`.lambda_3
                        )
                        OutlinedButton(
                            onClick = filePickerAction(filePickerLauncher),
                            content = `ComposableSingletons$MigrationScreenKt`.lambda_4
                        )
                    }
                    Card(modifier = Modifier.fillMaxWidth()) {
                        MigrationScreenColumnContent(scope, migrationManager, context, migrationState, filePickerLauncher)
                    }
                }
                // All busy states show only a spinner and text with no buttons, so no second
                // action can start while one runs.
                MigrationState.InProgress, MigrationState.Exporting, MigrationState.Importing -> {
                    CircularProgressIndicator()
                    Text(stringResource(R.string.migration_in_progress))
                }
                is MigrationState.Completed -> {
                    // The count from Completed is formatted into the string; 0 after the main
                    // button.
                    Text(stringResource(R.string.migration_completed, state.count))
                    Button(
                        onClick = MigrationCompleteCallback(onMigrationComplete),
                        content = `ComposableSingletons$MigrationScreenKt`.lambda_5
                    )
                }
                is MigrationState.Failed -> {
                    // Shows the error text carried by Failed, e.g. the export exception's message.
                    Text(state.error, color = MaterialTheme.colorScheme.error)
                    // This button's handler is given migrationState; the outlined button beside it
                    // is given onMigrationComplete.
                    Button(
                        onClick = ResetMigrationStateAction(migrationState),
                        content = `ComposableSingletons$MigrationScreenKt`.lambda_6
                    )
                    OutlinedButton(
                        onClick = MigrationCompleteHandler(onMigrationComplete),
                        content = `ComposableSingletons$MigrationScreenKt`.lambda_7
                    )
                }
                is MigrationState.Exported -> {
                    // Exported carries the backup's absolute path, which is formatted into the
                    // text.
                    Text(stringResource(R.string.migration_exported, state.path))
                    Button(
                        onClick = ResetMigrationStateCallback(migrationState),
                        content = `ComposableSingletons$MigrationScreenKt`.lambda_8
                    )
                }
                is MigrationState.Imported -> {
                    // Imported's count is shown, then the user either continues to the app or goes
                    // back to the options.
                    Text(stringResource(R.string.migration_imported, state.count))
                    Button(
                        onClick = MigrationCompleteAction(onMigrationComplete),
                        content = `ComposableSingletons$MigrationScreenKt`.lambda_9
                    )
                    OutlinedButton(
                        onClick = ResetMigrationStateAction(migrationState),
                        content = `ComposableSingletons$MigrationScreenKt`.lambda_10
                    )
                }
            }
        }
    }
}
