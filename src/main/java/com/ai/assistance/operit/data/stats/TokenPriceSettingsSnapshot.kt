/*
 * Holds price settings keyed by provider model and by combined provider-model and config keys, and
 * picks the settings that apply to one request. A config entry overrides the provider entry field
 * by field. Without a config entry, the provider entry or null is returned.
 */
package com.ai.assistance.operit.data.stats

data class TokenPriceSettingsSnapshot(
    val providerModels: Map<String, ModelPriceSettings>,
    val configs: Map<String, ModelPriceSettings>
) {
    fun settingFor(providerModel: String, configId: String?): ModelPriceSettings? {
        val provider = providerModels[providerModel]
        // A null configId skips this lookup; keys must be built with tokenPriceConfigKey to match.
        val config = configId?.let { configs[tokenPriceConfigKey(providerModel, it)] }
        if (config == null) return provider
        // Fields unset in both entries stay null, so TokenPriceResolver fills them from built-in
        // defaults.
        return ModelPriceSettings(
            billingMode = config.billingMode ?: provider?.billingMode,
            currency = config.currency ?: provider?.currency,
            inputPricePerMillion = config.inputPricePerMillion ?: provider?.inputPricePerMillion,
            cachedInputPricePerMillion = config.cachedInputPricePerMillion ?: provider?.cachedInputPricePerMillion,
            cacheWritePricePerMillion = config.cacheWritePricePerMillion ?: provider?.cacheWritePricePerMillion,
            outputPricePerMillion = config.outputPricePerMillion ?: provider?.outputPricePerMillion,
            pricePerRequest = config.pricePerRequest ?: provider?.pricePerRequest
        )
    }
}
