/*
 * Pairs a header name-to-value map with an integer nameResId that names the preset.
 */
package com.ai.assistance.operit.ui.features.settings.screens

internal data class HeaderPreset(
    val nameResId: Int,
    val headers: Map<String, String>
)
