/*
 * Shows one GitHub label's name as small text in the theme's on-surface colour; invoke must be
 * called from a composition.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

import com.ai.assistance.operit.data.api.GitHubLabel

internal class PluginManageCardLambda11211(private val label: GitHubLabel) {
    @Composable
    public fun invoke() {
        // The name is shown as it is, with no prefix or trimming.
        val name: String = label.name
        // Padding of 6 by 2 dp is tighter than the 8 by 4 dp used for the issue number.
        val modifier: Modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
        val labelSmall: TextStyle = MaterialTheme.typography.labelSmall
        Text(name, modifier, color = MaterialTheme.colorScheme.onSurface, style = labelSmall)
    }
}
