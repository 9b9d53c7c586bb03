/*
 * Draws the API key pool section of the advanced settings as a Compose column. It takes its state
 * and dependencies through the constructor, and the composable invoke operator turns them into UI.
 * invoke reads the pool once, then picks one of three displays by key count: an empty message, a
 * count-only summary for more than 20 keys, or one row per key. When keys exist, it adds status
 * counts, test run progress, any last test error, and the test, stop and reset controls. The add,
 * import, export and clear buttons only write MutableState flags or hand off to launchers and
 * action objects, so dialogs and file results are handled outside this composable.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.UploadFile
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.api.chat.llmprovider.ApiKeyPoolAvailabilityTester
import com.ai.assistance.operit.api.chat.llmprovider.ApiKeyPoolTestState
import com.ai.assistance.operit.data.model.ApiKeyAvailabilityStatus
import com.ai.assistance.operit.data.model.ApiKeyInfo
import com.ai.assistance.operit.data.model.ModelConfigData
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import com.ai.assistance.operit.R
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the MutableState flags, launchers and managers that invoke shares with the rest of the
 * settings screen; invoke only reads or sets these and creates no state of its own.
 */
internal class AdvancedSettingsSectionLambda5(
    private val apiKeyPool: MutableState<List<ApiKeyInfo>>,
    private val editingKey: MutableState<ApiKeyInfo?>,
    private val scope: CoroutineScope,
    private val configManager: ModelConfigManager,
    private val config: ModelConfigData,
    private val showNotification: (String) -> Unit,
    private val context: Context,
    private val useApiKeyPool: MutableState<Boolean>,
    private val keyTestState: State<ApiKeyPoolTestState>,
    private val keyAvailabilityTester: ApiKeyPoolAvailabilityTester,
    private val showAddKeyDialog: MutableState<Boolean>,
    private val filePickerLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val exportFileLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val showClearPoolConfirmDialog: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(
        visibilityScope: AnimatedVisibilityScope,
    ) {
        // Reading apiKeyPool.value here subscribes this composable to pool changes, and every
        // branch below uses this one snapshot, so the list, counts and buttons all agree within a
        // single recomposition.
        val keys = apiKeyPool.value
        // Pools with more than 20 keys show only a summary instead of every key
        val largePool = keys.size > 20

        androidx.compose.foundation.layout.Column {
            HorizontalDivider(modifier = Modifier.padding(vertical = 16.dp))

            // The three branches cover every size: 0 keys shows the empty text, 21 keys or more
            // shows the summary, and 1 to 20 keys lists each key, so exactly 20 keys still get
            // individual rows.
            if (keys.isEmpty()) {
                Text(
                    text = stringResource(R.string.api_key_pool_empty),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(vertical = 8.dp)
                )
            } else if (largePool) {
                Text(
                    text = stringResource(
                        R.string.api_key_pool_keys_count,
                        keys.size
                    ),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(vertical = 8.dp)
                )
                // The literal 20 passed to the hint must stay equal to the threshold in largePool,
                // or the hint would state a limit the code does not enforce.
                Text(
                    text = stringResource(
                        R.string.api_key_pool_large_hint,
                        20
                    ),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            } else {
                Column {
                    for (info in keys) {
                        // The lambda takes the key as its argument instead of capturing info, so
                        // one remembered instance is correct for whichever row calls it; it only
                        // sets editingKey, which other code observes.
                        val onEdit = remember { { key: ApiKeyInfo -> editingKey.value = key } }
                        // A fresh DeleteApiKeyAction is built for every row on each recomposition,
                        // and it is given no reference to info here.
                        ApiKeyItem(
                            info,
                            onEdit,
                            DeleteApiKeyAction(apiKeyPool, scope, configManager, config, showNotification, context, useApiKeyPool)
                        )
                    }
                }
            }

            if (keys.isNotEmpty()) {
                Spacer(modifier = Modifier.height(12.dp))
                // Each count scans the whole list separately; for example, 3 AVAILABLE, 1
                // UNAVAILABLE and 1 UNTESTED keys produce the arguments 3, 1 and 1 for the
                // progress string.
                val availableCount = keys.count { it.availabilityStatus == ApiKeyAvailabilityStatus.AVAILABLE }
                val unavailableCount = keys.count { it.availabilityStatus == ApiKeyAvailabilityStatus.UNAVAILABLE }
                val untestedCount = keys.count { it.availabilityStatus == ApiKeyAvailabilityStatus.UNTESTED }
                Text(
                    text = stringResource(
                        R.string.api_key_pool_test_progress,
                        availableCount,
                        unavailableCount,
                        untestedCount
                    ),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )

                // The run progress line appears only while a test has something to test; for
                // example, tested 4 and totalToTest 10 give "4" and "10" as the format arguments.
                if (keyTestState.value.totalToTest > 0) {
                    Text(
                        text = stringResource(
                            R.string.api_key_pool_test_run_progress,
                            keyTestState.value.tested,
                            keyTestState.value.totalToTest
                        ),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }

                // Null, empty and whitespace-only errors are all hidden, so the elvis fallback
                // below is only reached with a non-null value and exists to satisfy the type.
                if (keyTestState.value.lastError.isNullOrBlank().not()) {
                    Text(
                        text = stringResource(
                            R.string.api_key_pool_test_failed,
                            keyTestState.value.lastError ?: ""
                        ),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall
                    )
                }

                Spacer(modifier = Modifier.height(8.dp))
                Row(modifier = Modifier.fillMaxWidth()) {
                    // The start and stop buttons use opposite results of isRunning(), so at most
                    // one of them is enabled at a time, provided both calls return the same value.
                    Button(
                        onClick = StartKeyTestAction(
                            scope,
                            context,
                            keyAvailabilityTester,
                            config,
                            useApiKeyPool,
                            apiKeyPool
                        ),
                        enabled = keyAvailabilityTester.isRunning().not(),
                        modifier = Modifier.weight(1f)
                    ) {
                        // ApiKeyTestLabel is built from the test state and then invoked with the
                        // button's RowScope as the receiver.
                        ApiKeyTestLabel(keyTestState)(this)
                    }
                    Spacer(modifier = Modifier.width(8.dp))
                    OutlinedButton(
                        onClick = PauseKeyTestAction(keyAvailabilityTester),
                        enabled = keyAvailabilityTester.isRunning(),
                        modifier = Modifier.weight(1f)
                    ) {
                        Text(stringResource(R.string.api_key_pool_test_stop))
                    }
                }
                Spacer(modifier = Modifier.height(8.dp))
                // The reset button stays available for large pools too, unlike the add button
                // below.
                OutlinedButton(
                    onClick = ResetKeyStatusAction(apiKeyPool, scope, configManager, config, showNotification, context, useApiKeyPool),
                    modifier = Modifier
                        .fillMaxWidth()
                ) {
                    Icon(Icons.Default.Refresh, contentDescription = null)
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(stringResource(R.string.api_key_pool_refresh))
                }
            }

            Spacer(modifier = Modifier.height(16.dp))
            
            // Add key button
            if (!largePool) {
                // editingKey is cleared before the dialog opens, so a key left there by a row's
                // onEdit is not carried into the add dialog.
                val onAddKey = remember {
                    {
                        editingKey.value = null
                        showAddKeyDialog.value = true
                    }
                }
                Button(
                    onClick = onAddKey,
                    modifier = Modifier
                        .fillMaxWidth()
                ) {
                    Icon(Icons.Default.Add, contentDescription = null)
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(stringResource(R.string.api_key_pool_add))
                }
                // This spacer belongs to the add button, so for large pools the import button sits
                // directly under the 16dp spacer above.
                Spacer(modifier = Modifier.height(8.dp))
            }
            
            // Import button (file picker)
            OutlinedButton(
                onClick = PickFileAction(filePickerLauncher),
                modifier = Modifier
                    .fillMaxWidth()
            ) {
                Icon(Icons.Default.UploadFile, contentDescription = null)
                Spacer(modifier = Modifier.width(8.dp))
                Text(stringResource(R.string.import_from_file))
            }
            
            // Export button
            OutlinedButton(
                onClick = ExportKeysAction(exportFileLauncher),
                modifier = Modifier
                    .fillMaxWidth()
            ) {
                Icon(Icons.Default.Download, contentDescription = null)
                Spacer(modifier = Modifier.width(8.dp))
                Text(stringResource(R.string.export_key_pool))
            }

            // The clear button exists only for pools over 20 keys, where the per-row entries that
            // take the delete action are not drawn; since largePool already implies a non-empty
            // pool, this is the only pool-wide removal offered in that view.
            if (keys.isNotEmpty() && largePool) {
                Spacer(modifier = Modifier.height(8.dp))
                // Clicking only raises the confirmation flag; nothing is deleted until whatever
                // observes showClearPoolConfirmDialog acts on it.
                val onClearPool = remember { { showClearPoolConfirmDialog.value = true } }
                OutlinedButton(
                    onClick = onClearPool,
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = MaterialTheme.colorScheme.error
                    ),
                    modifier = Modifier
                        .fillMaxWidth()
                ) {
                    Icon(Icons.Default.Delete, contentDescription = null)
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(stringResource(R.string.api_key_pool_clear))
                }
            }
            
            // Add a description for supported formats
            Text(
                text = stringResource(R.string.import_format_desc),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(start = 8.dp, top = 4.dp, end = 8.dp)
            )
        }
    }
}
