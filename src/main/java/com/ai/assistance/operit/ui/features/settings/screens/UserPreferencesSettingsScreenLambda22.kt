/*
 * Draws an 18 dp check mark tinted with the theme's primary color.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object UserPreferencesSettingsScreenLambda22 {
    @Composable
    fun invoke() {
        // With no receiver scope, this can sit in any composable slot. The null description treats
        // the icon as decorative, and the tint is read from the current theme.
        Icon(Icons.Default.Check, null, Modifier.size(18.dp), tint = MaterialTheme.colorScheme.primary)
    }
}
