/*
 * Signs out of Codex, clears the usage-error flag, refreshes the AI services and then shows a
 * localized logout message, in that order.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.R
import com.ai.assistance.operit.api.chat.EnhancedAIService
import com.ai.assistance.operit.data.api.CodexAuthManager
import com.ai.assistance.operit.data.preferences.ModelConfigManager

suspend fun logoutCodex(
        codexAuthManager: CodexAuthManager,
        configManager: ModelConfigManager,
        showNotification: (String) -> Unit,
        context: Context,
        codexUsageError: MutableState<Boolean>
) {
    codexAuthManager.logout()
    // Reset so that a usage error recorded while signed in is not still flagged after logout.
    codexUsageError.value = false
    // Runs only after logout() has returned, so the services are refreshed against the signed-out
    // state.
    EnhancedAIService.refreshAllServices(configManager.appContext)
    showNotification(context.getString(R.string.codex_logout_success))
}
