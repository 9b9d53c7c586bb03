/*
 * Resolves configuration ids to display names through modelConfigManager.
 */
package com.ai.assistance.operit.ui.features.tokenstats

internal suspend fun TokenUsageStatisticsViewModel.loadConfigurationNames(
    configurationIds: List<String>,
): Map<String, String> =
    buildMap {
        // Ids whose config lookup returns null are left out of the map.
        configurationIds.forEach { configId ->
            modelConfigManager.getModelConfig(configId)?.let { config ->
                put(configId, config.name)
            }
        }
    }
