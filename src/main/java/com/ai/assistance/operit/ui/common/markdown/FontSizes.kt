/*
 * Bundles the body, headline and title text sizes into one immutable value with equality and copy.
 */
package com.ai.assistance.operit.ui.common.markdown

import androidx.compose.ui.unit.TextUnit

data class FontSizes(
    val bodyMedium: TextUnit,
    val headlineLarge: TextUnit,
    val headlineMedium: TextUnit,
    val headlineSmall: TextUnit,
    val titleLarge: TextUnit,
    val titleMedium: TextUnit,
    val titleSmall: TextUnit,
)
