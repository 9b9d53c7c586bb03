/*
 * Holds a list of provider options under a title kept as an Int id.
 */
package com.ai.assistance.operit.ui.features.settings.sections

data class ProviderSelectionGroup(
        val titleResId: Int,
        val providers: List<ProviderSelectionOption>
)
