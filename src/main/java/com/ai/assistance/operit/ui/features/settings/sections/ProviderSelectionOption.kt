/*
 * Pairs a provider id with the display name used for it.
 */
package com.ai.assistance.operit.ui.features.settings.sections

data class ProviderSelectionOption(
        val id: String,
        val displayName: String
)
