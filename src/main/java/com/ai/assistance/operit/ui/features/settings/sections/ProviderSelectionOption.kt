package com.ai.assistance.operit.ui.features.settings.sections

/**
 * id is the value used for selection; displayName is the visible label.
 */
private data class ProviderSelectionOption(
        val id: String,
        val displayName: String
)
