/*
 * Lays out the body of the advanced options card as a padded column with a bold title, a divider,
 * a description and a row of two outlined buttons. All visible text comes from string resources.
 * The scope, migration manager, context and migration state are not read here. They are handed to
 * startMigrationAction, whose return value becomes the backup button's click handler. The file
 * picker launcher is handed to filePickerAction in the same way to build the migrate button's
 * handler.
 */
package com.ai.assistance.operit.ui.features.migration.screens

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.migration.ChatHistoryMigrationManager
import kotlinx.coroutines.CoroutineScope

/** Content for the Advanced Options card */
@Composable
internal fun ColumnScope.MigrationScreenColumnContent(
    scope: CoroutineScope,
    migrationManager: ChatHistoryMigrationManager,
    context: Context,
    migrationState: MutableState<MigrationState>,
    filePickerLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>
) {
        // This column sits inside the caller's column scope, so its own 16dp padding and top/start
        // alignment arrange the card contents, while the outer column only places this block as a
        // whole.
        Column(
                modifier = Modifier
                        .padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
        ) {
            Text(
                    text = stringResource(R.string.migration_advanced_options),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium,
            )

            HorizontalDivider(
                    modifier = Modifier.padding(vertical = 8.dp),
            )

            Text(
                    text = stringResource(R.string.migration_manual_backup_desc),
                    modifier = Modifier.padding(vertical = 8.dp),
                    style = MaterialTheme.typography.bodyMedium,
            )

            // Manual backup button
            // Manual migration button
            Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.Top
            ) {
                // startMigrationAction is called during composition, so it runs again on every
                // recomposition; only the function it returns runs when the button is clicked.
                OutlinedButton(
                        onClick = startMigrationAction(scope, migrationManager, context, migrationState),
                        content = { Text(stringResource(R.string.migration_manual_backup)) }
                )
                // enabled is fixed at true, so this button stays clickable whatever migrationState
                // holds; its handler is whatever filePickerAction returns for the launcher.
                OutlinedButton(
                        onClick = filePickerAction(filePickerLauncher),
                        enabled = true,
                        content = { Text(stringResource(R.string.migration_manual_migrate)) }
                )
            }
        }
}
