/*
 * Holds one model connection as a serializable record. It covers the endpoint with a single key or
 * a key pool, provider type, local-runtime thread and context sizes, feature toggles, context and
 * summary thresholds, thinking options and request limits. Every property except id and name has a
 * default, so decoding JSON that lacks a field fills in that default. customParameters carries a
 * JSON list of CustomParameterData as text.
 */
package com.ai.assistance.operit.data.model

import kotlinx.serialization.Serializable

/** One model/API configuration, stored as JSON by ModelConfigManager. */
@Serializable
data class ModelConfigData(
    val id: String,
    val name: String,
    val apiKey: String = "",
    val apiEndpoint: String = "",
    val modelName: String = "",
    val apiProviderType: ApiProviderType = ApiProviderType.OPENAI_GENERIC,
    val mnnForwardType: Int = 0,
    val mnnThreadCount: Int = 4,
    val llamaThreadCount: Int = 4,
    val llamaContextSize: Int = 4096,
    val enableDirectImageProcessing: Boolean = false,
    val enableDirectAudioProcessing: Boolean = false,
    val enableDirectVideoProcessing: Boolean = false,
    val enableGoogleSearch: Boolean = false,
    val enableToolCall: Boolean = false,
    val strictToolCall: Boolean = false,
    val keyIndex: Int = 0,
    val useMultipleApiKeys: Boolean = false,
    val apiKeyPool: List<ApiKeyInfo> = emptyList(),
    val contextLength: Float = 48f,
    val maxContextLength: Float = 128f,
    val enableMaxContextMode: Boolean = false,
    val enableCustomParameters: Boolean = false,
    val customParameters: String = "[]",
    val enableSummary: Boolean = true,
    val summaryTokenThreshold: Float = 0.7f,
    val enableSummaryByMessageCount: Boolean = false,
    val summaryMessageCountThreshold: Int = 16,
    val summaryCustomRules: String = "",
    val thinkingOptionId: String = "",
    val thinkingOptions: List<ThinkingOption> = emptyList(),
    /** Request-body path (dots for nesting) that the chosen thinking option's value is written to. */
    val thinkingParameterPath: String = "reasoning_effort",
    val requestLimitPerMinute: Int = 0,
    val maxConcurrentRequests: Int = 0
) {
    /**
     * This value is recomputed from the enum name on each read, so OPENAI_GENERIC gives
     * "OPENAI_GENERIC". It has no backing field and is therefore left out of the serialized JSON.
     */
    val apiProviderTypeId: String get() = apiProviderType.name
}
