/*
 * Builds the raw snapshot backup card shown as one item of a lazy settings list: a section header,
 * a description, a wrapping row of restore actions and an animated status panel. It keeps no state
 * of its own; the operation state and message are passed in and handed both to
 * RawSnapshotRestoreActions and to RawSnapshotOperationStatus, so the actions and the status panel
 * work on the same values. The status panel shows whenever the state is anything other than IDLE
 * and animates away when it goes back to IDLE. Because it is declared on LazyItemScope, it can
 * only be called from inside a lazy list item.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.ui.features.settings.components.SectionHeader
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.RawSnapshotBackupItem(
        scope: CoroutineScope,
        context: Context,
        rawSnapshotOperationState: MutableState<RawSnapshotOperation>,
        rawSnapshotOperationMessage: MutableState<String>,
        rawSnapshotRestoreFilePickerLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>
) {
        // The card spans the full width of the list item, and the column inside adds 20dp padding
        // and 16dp between header, description, actions and status.
        ElevatedCard(modifier = Modifier.fillMaxWidth()) {
                Column(
                        modifier = Modifier.padding(20.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                        SectionHeader(
                                title = stringResource(id = R.string.backup_raw_snapshot_title),
                                subtitle = stringResource(id = R.string.backup_raw_snapshot_subtitle),
                                icon = Icons.Default.Storage
                        )

                        Text(
                                text = stringResource(id = R.string.backup_raw_snapshot_desc),
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                modifier = Modifier.fillMaxWidth()
                        )

                        // FlowRow moves action buttons onto a new line when the width runs out,
                        // keeping 12dp gaps both across and between lines.
                        FlowRow(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                                verticalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                                // The scope, context and file picker launcher are only forwarded
                                // here; nothing in this composable launches work or opens the
                                // picker itself.
                                RawSnapshotRestoreActions(
                                        scope = scope,
                                        context = context,
                                        rawSnapshotOperationState = rawSnapshotOperationState,
                                        rawSnapshotOperationMessage = rawSnapshotOperationMessage,
                                        rawSnapshotRestoreFilePickerLauncher =
                                                rawSnapshotRestoreFilePickerLauncher
                                )
                        }

                        // Reading state.value during composition makes this item recompose
                        // whenever the state changes, so moving from IDLE to any other value
                        // animates the panel in.
                        AnimatedVisibility(
                                visible = rawSnapshotOperationState.value != RawSnapshotOperation.IDLE
                        ) {
                                // The status panel receives the same state objects as the actions
                                // above, so it reflects whatever they write.
                                RawSnapshotOperationStatus(
                                        rawSnapshotOperationState = rawSnapshotOperationState,
                                        rawSnapshotOperationMessage = rawSnapshotOperationMessage
                                )
                        }
                }
        }
}
