/*
 * Decides whether to prompt for model setup through a chain of short-circuit checks. The feature
 * flag must be on, and the config must be non-null. Its id must match both the requested id and a
 * resolved target. Its provider type must be DeepSeek, with an endpoint that the provider configs
 * say needs a key. Finally, the validator must find no usable key. Any failing check returns false
 * at once.
 */
package com.ai.assistance.operit.ui.features.chat.viewmodel

import com.ai.assistance.operit.data.collects.ApiProviderConfigs
import com.ai.assistance.operit.data.model.ApiKeyFormatValidator
import com.ai.assistance.operit.data.model.ApiProviderType
import com.ai.assistance.operit.data.model.ModelConfigData
import com.ai.assistance.operit.services.core.EffectiveChatConfigTarget

internal class ConfigDialogCheck(
) {

    // True when the resolved DeepSeek config still lacks a usable API key
    fun isConfigDialogNeeded(
        enabled: Boolean,
        modelConfig: ModelConfigData?,
        configId: String?,
        target: EffectiveChatConfigTarget
    ): Boolean =
        enabled &&
            modelConfig != null &&
            modelConfig.id == configId &&
            target.isResolved &&
            target.configId == configId &&
            ApiProviderType.fromProviderTypeId(modelConfig.apiProviderTypeId) ==
                ApiProviderType.DEEPSEEK &&
            ApiProviderConfigs.requiresApiKey(
                ApiProviderType.DEEPSEEK,
                modelConfig.apiEndpoint
            ) &&
            !ApiKeyFormatValidator.hasUsableKey(modelConfig)
}
