/*
 * Shows the Codex account block of a model config and refreshes that account's usage.
 * CodexAccountSection remembers a CodexAuthManager, collects its authState and holds three flags
 * (loading, error, login dialog). When signed out it offers sign-in through CodexLoginDialog. When
 * signed in it shows the account, the usage windows, a refresh button and a sign-out button.
 * refreshCodexUsage is the guarded refresh: it lets at most one refresh run at a time through the
 * shared loading flag, and it records the outcome in the error flag.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.api.CodexAuthManager
import com.ai.assistance.operit.data.preferences.CodexAuthState
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import com.ai.assistance.operit.ui.features.codex.CodexLoginDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Reads the signed-in account's usage (only for the Codex provider and a signed-in account); errors raise [codexUsageError]. */
fun refreshCodexUsage(
    isCodexProvider: Boolean,
    scope: CoroutineScope,
    codexAuthState: State<CodexAuthState>,
    codexUsageLoading: MutableState<Boolean>,
    codexAuthManager: CodexAuthManager,
    codexUsageError: MutableState<Boolean>
) {
    // Returns early for a non-Codex provider or a signed-out account, and also while a refresh is
    // already loading, so repeated taps start no second request.
    if (!isCodexProvider || !codexAuthState.value.isLoggedIn || codexUsageLoading.value) return
    // The loading flag is set before the coroutine starts, so a second call in the same frame
    // already sees it and returns.
    codexUsageLoading.value = true
    scope.launch {
        try {
            codexAuthManager.refreshUsage()
            codexUsageError.value = false
        } catch (e: Exception) {
            codexUsageError.value = true
        } finally {
            // Runs on success and on failure, so the button is always enabled again and the
            // spinner goes away.
            codexUsageLoading.value = false
        }
    }
}

/** The Codex account of a config using the Codex (responses) provider: sign in, usage, sign out. */
@Composable
fun CodexAccountSection(
    isCodexProvider: Boolean,
    scope: CoroutineScope,
    configManager: ModelConfigManager,
    onNotification: (String) -> Unit
) {
    val context = LocalContext.current
    val codexAuthManager = remember { CodexAuthManager(context) }
    val codexAuthState = codexAuthManager.authState.collectAsState()
    val codexUsageLoading = remember { mutableStateOf(false) }
    val codexUsageError = remember { mutableStateOf(false) }
    val showLoginDialog = remember { mutableStateOf(false) }
    // The action is rebuilt only when isCodexProvider changes. The state holders and manager it
    // captures are remembered, so they stay the same instances across recompositions.
    val refreshUsage = remember(isCodexProvider) {
        codexUsageRefreshAction(isCodexProvider, scope, codexAuthState, codexUsageLoading, codexAuthManager, codexUsageError)
    }
    // Read from the collected state, so a login, logout or usage update from the manager
    // recomposes this block.
    val account = codexAuthState.value
    Column(Modifier.testTag("codex_account"), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(stringResource(R.string.codex_account_title), style = MaterialTheme.typography.titleSmall)
        if (!account.isLoggedIn) {
            FilledTonalButton(onClick = { showLoginDialog.value = true }) { Text(stringResource(R.string.codex_login_action)) }
        } else {
            // Falls back from the email to the account id, and to an empty line when both are
            // null.
            Text(account.email ?: account.accountId.orEmpty(), style = MaterialTheme.typography.bodyMedium)
            // Only windows that are present are listed, joined by two spaces. For example, 40% and
            // 90% remaining give "5h: 40%  7d: 90%". With neither window present, the resource
            // gets an empty string.
            account.usage?.let { usage ->
                val windows = listOfNotNull(usage.fiveHourWindow?.let { "5h: ${it.remainingPercent}%" }, usage.sevenDayWindow?.let { "7d: ${it.remainingPercent}%" })
                Text(stringResource(R.string.codex_usage_remaining, windows.joinToString("  ")), style = MaterialTheme.typography.bodySmall)
            }
            if (codexUsageError.value) {
                Text(stringResource(R.string.codex_usage_error), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Disabled while loading, and the spinner replaces the label.
                TextButton(onClick = refreshUsage, enabled = !codexUsageLoading.value) {
                    if (codexUsageLoading.value) CircularProgressIndicator() else Text(stringResource(R.string.codex_usage_refresh))
                }
                TextButton(onClick = {
                    scope.launch { logoutCodex(codexAuthManager, configManager, onNotification, context, codexUsageError) }
                }) { Text(stringResource(R.string.codex_logout_action)) }
            }
        }
    }
    // onLoginSuccess calls refreshUsage right after launching codexLogin, without waiting for that
    // coroutine to finish.
    if (showLoginDialog.value) {
        CodexLoginDialog(
            onDismissRequest = { showLoginDialog.value = false },
            onLoginSuccess = {
                scope.launch { codexLogin(configManager, onNotification, context) }
                refreshUsage()
            }
        )
    }
}
