/*
 * Draws a small filled dot in the theme's primary color.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object UserPreferencesSettingsScreenLambda23 {
    @Composable
    fun invoke() {
        // Using size first fixes an 8 dp square, and the CircleShape background then fills it as a
        // circle of 8 dp diameter.
        Box(Modifier.size(8.dp).background(MaterialTheme.colorScheme.primary, CircleShape))
    }
}
