/*
 * Shows a GitHub issue's number as small label text with a "#" prefix, coloured to sit on a
 * secondary container; invoke must run inside a composition because it reads theme values.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

import com.ai.assistance.operit.data.api.GitHubIssue

internal class PluginManageCardLambda1112(private val plugin: GitHubIssue) {
    @Composable
    public fun invoke() {
        // String concatenation turns the number into text, so issue 42 shows as "#42".
        val str: String = "#" + plugin.number
        val modifier: Modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
        val labelSmall: TextStyle = MaterialTheme.typography.labelSmall
        Text(str, modifier, color = MaterialTheme.colorScheme.onSecondaryContainer, style = labelSmall)
    }
}
