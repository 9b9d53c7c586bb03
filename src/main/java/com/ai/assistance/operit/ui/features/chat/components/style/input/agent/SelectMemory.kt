/*
 * Switches the active memory space to the chosen id, then refreshes the chat AI service and closes
 * the extra settings popup.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.agent

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.api.chat.EnhancedAIService
import com.ai.assistance.operit.data.model.FunctionType
import com.ai.assistance.operit.data.preferences.UserPreferencesManager

internal suspend fun selectMemory(
        userPreferencesManager: UserPreferencesManager,
        selectedId: String,
        context: Context,
        showExtraSettingsPopup: MutableState<Boolean>
) {
    userPreferencesManager.setActiveMemorySpace(selectedId)
    // Ordered after the save so that the refresh happens with the new id already stored.
    EnhancedAIService.refreshServiceForFunction(context, FunctionType.CHAT)
    showExtraSettingsPopup.value = false
}
