/*
 * Stores the chosen config id and model index for one function type, refreshes the AI service for
 * that function, then sets the success flag to true. Instances act as a (String, Int) -> Unit
 * callback, and those three steps run in that order inside one coroutine.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.api.chat.EnhancedAIService
import com.ai.assistance.operit.data.model.FunctionType
import com.ai.assistance.operit.data.preferences.FunctionalConfigManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// 保存配置映射并更新服务
internal class FunctionalConfigSaveHandler(
    private val scope: CoroutineScope,
    private val functionalConfigManager: FunctionalConfigManager,
    private val functionType: FunctionType,
    private val context: Context,
    private val showSaveSuccess: MutableState<Boolean>
) : (String, Int) -> Unit {
    /**
     * Returns as soon as the coroutine is launched, so the mapping may not be stored yet when
     * invoke returns.
     */
    override fun invoke(configId: String, modelIndex: Int) {
        scope.launch {
            functionalConfigManager.setConfigForFunction(functionType, configId, modelIndex)
            EnhancedAIService.refreshServiceForFunction(context, functionType)
            showSaveSuccess.value = true
        }
    }
}
