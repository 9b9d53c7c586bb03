package com.ai.assistance.operit.services.core

import android.content.Context
import com.ai.assistance.operit.api.chat.EnhancedAIService
import com.ai.assistance.operit.data.model.ModelConfigData
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch

/** Model-config state of the chat service: the active config and the chat's on/off flags. */
@OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
class ApiConfigDelegate(
    context: Context,
    private val coroutineScope: CoroutineScope
) {
    val modelConfigManager = ModelConfigManager(context)

    internal val _activeConfigId = MutableStateFlow(ModelConfigManager.DEFAULT_CONFIG_ID)
    val activeConfigId: StateFlow<String> = _activeConfigId.asStateFlow()
    internal val _isInitialized = MutableStateFlow(false)
    val isInitialized: StateFlow<Boolean> = _isInitialized.asStateFlow()
    internal val _functionalConfigInitialized = MutableStateFlow(true)
    internal val _activeChatModelConfig = MutableStateFlow<ModelConfigData?>(null)
    val activeChatModelConfig: StateFlow<ModelConfigData?> = _activeChatModelConfig.asStateFlow()

    internal val _enableTools = MutableStateFlow(true)
    val enableTools: StateFlow<Boolean> = _enableTools.asStateFlow()
    internal val _enableAutoRead = MutableStateFlow(false)
    val enableAutoRead: StateFlow<Boolean> = _enableAutoRead.asStateFlow()
    internal val _disableStreamOutput = MutableStateFlow(false)
    val disableStreamOutput: StateFlow<Boolean> = _disableStreamOutput.asStateFlow()

    init {
        coroutineScope.launch {
            _activeConfigId.flatMapLatest { modelConfigManager.getModelConfigFlow(it) }
                .collect(ChatModelConfigCollector(this@ApiConfigDelegate))
        }
    }

    /** Applies a config's own settings to the chat state (none of the flags live in the config). */
    fun updateStateFromConfig(config: ModelConfigData) {
        _activeChatModelConfig.value = config
    }

    /** Points the AI service at the active config. */
    fun onConfigChanged(service: EnhancedAIService) {
        service.onConfigChanged(_activeConfigId.value)
    }

    fun toggleTools() { _enableTools.value = !_enableTools.value }
    fun toggleAutoRead() { _enableAutoRead.value = !_enableAutoRead.value }
    fun toggleDisableStreamOutput() { _disableStreamOutput.value = !_disableStreamOutput.value }
}
