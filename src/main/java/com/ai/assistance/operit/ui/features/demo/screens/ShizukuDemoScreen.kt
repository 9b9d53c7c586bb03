/*
 * Shows whether Shizuku, root and the accessibility provider are available, read from
 * ShizukuDemoViewModel's uiState, and hosts PermissionLevelCard. Buttons that can change a status
 * ask the view model to refresh afterwards. A change of preferred level goes through refreshTools,
 * so the executor's cached level is cleared before the state is re-read. The screen also runs
 * InitializeShizukuDemo and registers a ShizukuStateChangeListener with ShizukuAuthorizer.
 */
package com.ai.assistance.operit.ui.features.demo.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ai.assistance.operit.R
import com.ai.assistance.operit.core.tools.system.ShizukuAuthorizer
import com.ai.assistance.operit.data.preferences.AndroidPermissionPreferences
import com.ai.assistance.operit.data.repository.UIHierarchyManager
import com.ai.assistance.operit.ui.features.demo.components.PermissionLevelCard
import com.ai.assistance.operit.ui.features.demo.viewmodel.ShizukuDemoViewModel
import kotlinx.coroutines.launch

/** The permissions screen: root / Shizuku / accessibility-provider status and the preferred level. */
@Composable
fun ShizukuDemoScreen(viewModel: ShizukuDemoViewModel = viewModel()) {
    val context = LocalContext.current
    remember(context) { AndroidPermissionPreferences.getInstance(context) }
    val scope = rememberCoroutineScope()
    // collectAsState recomposes the screen on every new UiState.
    val state by viewModel.uiState.collectAsState()

    InitializeShizukuDemo(viewModel, context)
    // Keyed on viewModel, so the same listener instance is added below and passed to
    // ShizukuListenerDisposable.
    val shizukuListener = remember(viewModel) { ShizukuStateChangeListener(scope, viewModel, context) }
    // The add runs when this listener instance first enters composition or is replaced.
    DisposableEffect(shizukuListener) {
        ShizukuAuthorizer.addStateChangeListener(shizukuListener)
        onDispose { }
    }
    ShizukuListenerDisposable(shizukuListener)

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Shizuku counts only when the service runs and permission is granted; either one
                // alone shows unavailable.
                StatusRow(R.string.permission_status_shizuku, state.isShizukuRunning && state.hasShizukuPermission)
                StatusRow(R.string.permission_status_root, state.isRootGranted)
                StatusRow(R.string.permission_status_accessibility_provider, state.isAccessibilityProviderInstalled)
                // Null until a root check has stored its output in the state, then shown as small
                // text.
                state.rootCheckOutput?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = { requestShizukuRootPermission(viewModel, context) }) {
                        Text(stringResource(R.string.permission_request_root))
                    }
                    // A false result from launchProviderInstall shows a toast; the status refresh
                    // is launched in either case.
                    OutlinedButton(onClick = {
                        if (!UIHierarchyManager.launchProviderInstall(context)) showApkExtractFailedToast(context)
                        scope.launch { viewModel.refreshStatus(context) }
                    }) {
                        Text(stringResource(R.string.permission_install_provider))
                    }
                }
                // Refresh goes through refreshTools, so the preferred-level cache is cleared as
                // well as the status re-read.
                OutlinedButton(onClick = { scope.launch { viewModel.refreshTools(context) } }) {
                    Text(stringResource(R.string.refresh))
                }
            }
        }
        // onPermissionLevelSet refreshes tools, so the saved level comes back as preferredLevel
        // and resets the card's displayed level.
        PermissionLevelCard(
            preferredLevel = state.preferredLevel,
            availableLevels = state.availableLevels,
            onPermissionLevelSet = { scope.launch { viewModel.refreshTools(context) } }
        )
    }
}

@Composable
private fun StatusRow(titleResId: Int, ok: Boolean) {
    // The weighted title takes the remaining width and pushes the status to the right; the status
    // uses primary when ok and error color otherwise.
    Row(Modifier.fillMaxWidth()) {
        Text(stringResource(titleResId), modifier = Modifier.weight(1f))
        Text(
            stringResource(if (ok) R.string.permission_status_available else R.string.permission_status_unavailable),
            color = if (ok) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error
        )
    }
}
