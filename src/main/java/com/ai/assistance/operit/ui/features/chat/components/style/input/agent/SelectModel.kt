/*
 * Stores the chosen config id and model index for the chat function, refreshes the chat AI
 * service, then closes the model selector popup.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.agent

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.api.chat.EnhancedAIService
import com.ai.assistance.operit.data.model.FunctionType
import com.ai.assistance.operit.data.preferences.FunctionalConfigManager

internal suspend fun selectModel(
        functionalConfigManager: FunctionalConfigManager,
        selectedId: String,
        modelIndex: Int,
        context: Context,
        showModelSelectorPopup: MutableState<Boolean>
) {
    functionalConfigManager.setConfigForFunction(FunctionType.CHAT, selectedId, modelIndex)
    // Follows the save so the chat refresh happens with the new config already stored.
    EnhancedAIService.refreshServiceForFunction(context, FunctionType.CHAT)
    showModelSelectorPopup.value = false
}
