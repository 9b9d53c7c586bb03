/*
 * Wraps refreshCodexUsage in a zero-argument lambda, so UI code can start a usage refresh without
 * holding the provider flag, coroutine scope, auth state and the two status flags itself.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.ai.assistance.operit.data.api.CodexAuthManager
import com.ai.assistance.operit.data.preferences.CodexAuthState
import kotlinx.coroutines.CoroutineScope

/** Returns a callback that refreshes Codex usage. */
fun codexUsageRefreshAction(
        isCodexProvider: Boolean,
        scope: CoroutineScope,
        codexAuthState: State<CodexAuthState>,
        codexUsageLoading: MutableState<Boolean>,
        codexAuthManager: CodexAuthManager,
        codexUsageError: MutableState<Boolean>
): () -> Unit {
    // isCodexProvider is a plain Boolean captured when the lambda is built, while the State and
    // MutableState holders are passed as they are, so a lambda built earlier keeps the old
    // provider flag.
    return {
        refreshCodexUsage(
                isCodexProvider = isCodexProvider,
                scope = scope,
                codexAuthState = codexAuthState,
                codexUsageLoading = codexUsageLoading,
                codexAuthManager = codexAuthManager,
                codexUsageError = codexUsageError
        )
    }
}
