/*
 * Holds the chat service's model-config state as StateFlows that coroutines launched in init keep
 * filled from the preference and config managers. The active config id is switched with
 * flatMapLatest to that config's own flow, and the loaded config feeds the derived thinking and
 * context-length flows. The toggles never set a flag directly: they save the flipped value, and
 * the new value arrives back through the matching preference or config flow. The mutable flows are
 * internal, so code in this module, such as the collector objects handed this delegate, can write
 * them.
 */
package com.ai.assistance.operit.services.core

import android.content.Context
import com.ai.assistance.operit.api.chat.EnhancedAIService
import com.ai.assistance.operit.data.model.ModelConfigData
import com.ai.assistance.operit.data.preferences.ActivePromptManager
import com.ai.assistance.operit.data.preferences.ApiPreferences
import com.ai.assistance.operit.data.preferences.CharacterCardManager
import com.ai.assistance.operit.data.preferences.FunctionalConfigManager
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** Model-config state of the chat service: the active config and the chat's on/off flags. */
@OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
class ApiConfigDelegate(
    context: Context,
    private val coroutineScope: CoroutineScope
) {
    /**
     * Supplies the per-id config flow followed in init, and takes the context and thinking-option
     * updates saved by the toggles below.
     */
    val modelConfigManager = ModelConfigManager(context)
    val characterCardManager = CharacterCardManager.getInstance(context)

    /**
     * Starts at the default id; changing it makes the init pipeline drop the old config's flow and
     * follow the new one, and onConfigChanged falls back to it while the chat target is
     * unresolved.
     */
    internal val _activeConfigId = MutableStateFlow(ModelConfigManager.DEFAULT_CONFIG_ID)
    val activeConfigId: StateFlow<String> = _activeConfigId.asStateFlow()

    /** The config the chat uses: the active character card's fixed config, else the active one. */
    val effectiveChatConfigTarget: StateFlow<EffectiveChatConfigTarget> =
        ActivePromptManager(context).activePromptFlow.transformLatest(ChatConfigTargetCollector(this))
            .map { it as? EffectiveChatConfigTarget ?: EffectiveChatConfigTarget(it as String, followsGlobalActiveConfig = true) }
            .stateIn(coroutineScope, SharingStarted.Eagerly, EffectiveChatConfigTarget.UNRESOLVED)
    internal val _isInitialized = MutableStateFlow(false)
    val isInitialized: StateFlow<Boolean> = _isInitialized.asStateFlow()
    internal val _functionalConfigInitialized = MutableStateFlow(true)
    /**
     * Null until the first config arrives; until then configFlow skips it, so the derived flows
     * below keep their initial values and the config-held toggles return without doing anything.
     */
    internal val _activeChatModelConfig = MutableStateFlow<ModelConfigData?>(null)
    val activeChatModelConfig: StateFlow<ModelConfigData?> = _activeChatModelConfig.asStateFlow()

    /**
     * Both the source of the flag flows collected in init and where the toggle methods save.
     */
    val apiPreferences = ApiPreferences.getInstance(context)

    /**
     * These defaults are what readers see until the matching preference flow first emits.
     */
    internal val _enableTools = MutableStateFlow(true)
    val enableTools: StateFlow<Boolean> = _enableTools.asStateFlow()
    internal val _enableAutoRead = MutableStateFlow(false)
    val enableAutoRead: StateFlow<Boolean> = _enableAutoRead.asStateFlow()
    internal val _disableStreamOutput = MutableStateFlow(false)
    val disableStreamOutput: StateFlow<Boolean> = _disableStreamOutput.asStateFlow()
    internal val _enableThinkingMode = MutableStateFlow(false)
    val enableThinkingMode: StateFlow<Boolean> = _enableThinkingMode.asStateFlow()
    internal val _enableMemoryAutoUpdate = MutableStateFlow(true)
    val enableMemoryAutoUpdate: StateFlow<Boolean> = _enableMemoryAutoUpdate.asStateFlow()
    internal val _disableUserPreferenceDescription = MutableStateFlow(false)
    val disableUserPreferenceDescription: StateFlow<Boolean> = _disableUserPreferenceDescription.asStateFlow()
    internal val _keepScreenOn = MutableStateFlow(false)
    val keepScreenOn: StateFlow<Boolean> = _keepScreenOn.asStateFlow()
    internal val _featureToggles = MutableStateFlow<Map<String, Boolean>>(emptyMap())
    val featureToggles: StateFlow<Map<String, Boolean>> = _featureToggles.asStateFlow()
    internal val _toolPromptOrder = MutableStateFlow<List<String>>(emptyList())
    val toolPromptOrder: StateFlow<List<String>> = _toolPromptOrder.asStateFlow()
    internal val _toolPromptVisibility = MutableStateFlow<Map<String, Boolean>>(emptyMap())
    val toolPromptVisibility: StateFlow<Map<String, Boolean>> = _toolPromptVisibility.asStateFlow()

    /** Settings the active config holds: its thinking option and context sizes. */
    private val configFlow = _activeChatModelConfig.filterNotNull()
    /**
     * Eagerly starts each collection at once in coroutineScope, even with no subscriber; "", 48f,
     * 128f and false are the values shown before any config has loaded.
     */
    val thinkingOptionId: StateFlow<String> = ThinkingOptionIdFlow(configFlow).stateIn(coroutineScope, SharingStarted.Eagerly, "")
    val effectiveBaseContextLength: StateFlow<Float> = ContextLengthFlow(configFlow).stateIn(coroutineScope, SharingStarted.Eagerly, 48f)
    val effectiveMaxContextLengthSetting: StateFlow<Float> = MaxContextLengthFlow(configFlow).stateIn(coroutineScope, SharingStarted.Eagerly, 128f)
    val effectiveEnableMaxContextMode: StateFlow<Boolean> = EnableMaxContextModeFlow(configFlow).stateIn(coroutineScope, SharingStarted.Eagerly, false)
    /**
     * All three inputs are StateFlows and always hold a value, so combine emits straight away from
     * their initial values; the selector gets the mode flag first, then the base and max lengths.
     */
    val effectiveContextLength: StateFlow<Float> =
        combine(effectiveEnableMaxContextMode, effectiveBaseContextLength, effectiveMaxContextLengthSetting) { maxMode, base, max ->
            EffectiveContextLengthSelector().invoke(maxMode, base, max)
        }.stateIn(coroutineScope, SharingStarted.Eagerly, 48f)

    /**
     * Each launch collects for as long as coroutineScope lives; launching them in this order does
     * not fix the order in which their first values arrive.
     */
    init {
        coroutineScope.launch {
            // this@ApiConfigDelegate is needed because inside launch the receiver is the
            // CoroutineScope; flatMapLatest cancels the previous id's flow, so a late value from
            // an old config cannot arrive after a switch.
            _activeConfigId.flatMapLatest { modelConfigManager.getModelConfigFlow(it) }
                .collect(ChatModelConfigCollector(this@ApiConfigDelegate))
        }
        // Captured once, so the lambdas below pass the delegate rather than the launch scope.
        val self = this
        coroutineScope.launch { FunctionalConfigManager(context).functionConfigMappingFlow.collect(ActiveChatConfigCollector(self)) }
        coroutineScope.launch { apiPreferences.enableToolsFlow.collect(EnableToolsCollector(self)) }
        coroutineScope.launch { apiPreferences.enableAutoReadFlow.collect(EnableAutoReadCollector(self)) }
        coroutineScope.launch { apiPreferences.disableStreamOutputFlow.collect(DisableStreamOutputCollector(self)) }
        coroutineScope.launch { apiPreferences.enableThinkingModeFlow.collect(EnableThinkingModeCollector(self)) }
        coroutineScope.launch { apiPreferences.enableMemoryAutoUpdateFlow.collect(EnableMemoryAutoUpdateCollector(self)) }
        coroutineScope.launch { apiPreferences.disableUserPreferenceDescriptionFlow.collect(DisableUserPreferenceDescriptionCollector(self)) }
        coroutineScope.launch { apiPreferences.keepScreenOnFlow.collect(KeepScreenOnCollector(self)) }
        coroutineScope.launch { apiPreferences.featureTogglesFlow.collect(FeatureTogglesCollector(self)) }
        coroutineScope.launch { apiPreferences.toolPromptOrderFlow.collect(ToolPromptOrderCollector(self)) }
        coroutineScope.launch { apiPreferences.toolPromptVisibilityFlow.collect(ToolPromptVisibilityCollector(self)) }
    }

    /** Applies a config's own settings to the chat state (none of the flags live in the config). */
    fun updateStateFromConfig(config: ModelConfigData) {
        // The thinking and context-length flows recompute from this value, since they are built on
        // configFlow.
        _activeChatModelConfig.value = config
    }

    /** Points the AI service at the chat's config (a character card may bind its own). */
    fun onConfigChanged(service: EnhancedAIService) {
        // The UNRESOLVED placeholder is skipped, so until the chat target is worked out the
        // service gets the global active id.
        service.onConfigChanged(effectiveChatConfigTarget.value.takeIf { it.isResolved }?.configId ?: _activeConfigId.value)
    }

    /** The toggles store the flipped flag; the state follows through the preference flows. */
    fun toggleTools() { coroutineScope.launch { apiPreferences.saveEnableTools(!_enableTools.value) } }
    /**
     * The negation is read from the current flag, but the flag itself changes only once the
     * preference flow emits the saved value.
     */
    fun toggleAutoRead() { coroutineScope.launch { apiPreferences.saveEnableAutoRead(!_enableAutoRead.value) } }
    fun toggleDisableStreamOutput() { coroutineScope.launch { apiPreferences.saveDisableStreamOutput(!_disableStreamOutput.value) } }
    fun toggleThinkingMode() { coroutineScope.launch { apiPreferences.saveEnableThinkingMode(!_enableThinkingMode.value) } }
    fun toggleMemoryAutoUpdate() { coroutineScope.launch { apiPreferences.saveEnableMemoryAutoUpdate(!_enableMemoryAutoUpdate.value) } }
    fun toggleDisableUserPreferenceDescription() {
        coroutineScope.launch { apiPreferences.saveDisableUserPreferenceDescription(!_disableUserPreferenceDescription.value) }
    }

    /** The config-held settings are saved into the active config; the state follows through its flow. */
    fun toggleEnableMaxContextMode() {
        // With no config loaded, nothing is saved.
        val config = _activeChatModelConfig.value ?: return
        // Both lengths are passed back unchanged; only the max-context mode flag is flipped.
        coroutineScope.launch { modelConfigManager.updateContextSettings(config.id, config.contextLength, config.maxContextLength, !config.enableMaxContextMode) }
    }

    fun updateThinkingOptionId(id: String) {
        val config = _activeChatModelConfig.value ?: return
        // The parameter path and option list are kept as they are; only the selected option id is
        // replaced.
        coroutineScope.launch { modelConfigManager.updateThinkingOptions(config.id, config.thinkingParameterPath, config.thinkingOptions, id) }
    }
}
