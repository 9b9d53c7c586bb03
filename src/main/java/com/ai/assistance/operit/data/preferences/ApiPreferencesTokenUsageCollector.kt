/*
 * Builds a fresh per-configuration token usage map from each Preferences snapshot: input keys are
 * found by prefix, their suffix decoded to a config id, and output and cached-input counts fetched
 * through ApiPreferences key helpers.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/** Flow collector that extracts token usage statistics. */
class ApiPreferencesTokenUsageCollector<T>(
    private val collector: FlowCollector<Map<String, Triple<Int, Int, Int>>>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val preferences = value as Preferences
        val usageMap = mutableMapOf<String, Triple<Int, Int, Int>>()

        // 遍历所有token_input_*键以找出所有配置
        val allKeys = preferences.asMap()
        for ((key, value) in allKeys) {
            if (key.name.startsWith("token_input_")) {
                val suffix = key.name.removePrefix("token_input_")
                // If two suffixes decode to the same id, the later entry in iteration order
                // overwrites the earlier one.
                val configId = ApiPreferences.decodeProviderModelFromKeySuffix(suffix)

                // 获取输入token和输出token
                val inputTokens = (value as? Int) ?: 0
                val outputKey = ApiPreferences.getTokenOutputKey(configId)
                val outputTokens = preferences[outputKey] ?: 0
                val cachedKey = ApiPreferences.getTokenCachedInputKey(configId)
                val cachedInputTokens = preferences[cachedKey] ?: 0

                // Configurations whose three counts are all zero are left out; for example input
                // 0, output 5, cached 0 is kept as (0, 5, 0).
                if (inputTokens > 0 || outputTokens > 0 || cachedInputTokens > 0) {
                    usageMap[configId] = Triple(inputTokens, outputTokens, cachedInputTokens)
                }
            }
        }

        collector.emit(usageMap)
    }
}
