/*
 * Holds the multiple-keys toggle together with the API key pool list.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import com.ai.assistance.operit.data.model.ApiKeyInfo

data class ApiKeyPoolSaveState(
    val useMultipleApiKeys: Boolean,
    val apiKeyPool: List<ApiKeyInfo>
)
