/*
 * Holds the markdown line height, letter spacing and paragraph spacing, with defaults.
 */
package com.ai.assistance.operit.ui.theme

data class AiMarkdownTextLayoutSettings(
    val lineHeightMultiplier: Float = 1.0f,
    val letterSpacingSp: Float = 0.0f,
    val paragraphSpacingDp: Float = 12.0f
)
