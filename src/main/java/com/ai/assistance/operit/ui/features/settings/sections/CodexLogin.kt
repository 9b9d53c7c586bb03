/*
 * Asks EnhancedAIService to refresh its services using the config manager's app context, then
 * shows the localized login-success message through the caller's notification callback.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import android.content.Context
import com.ai.assistance.operit.R
import com.ai.assistance.operit.api.chat.EnhancedAIService
import com.ai.assistance.operit.data.preferences.ModelConfigManager

suspend fun codexLogin(
        configManager: ModelConfigManager,
        showNotification: (String) -> Unit,
        context: Context
) {
    EnhancedAIService.refreshAllServices(configManager.appContext)
    showNotification(context.getString(R.string.codex_login_success))
}
