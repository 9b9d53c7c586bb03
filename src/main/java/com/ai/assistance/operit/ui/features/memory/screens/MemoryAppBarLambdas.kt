/*
 * Holds the icons and hint text shown in the memory app bar's search field and settings button.
 * They are stored as fields of a singleton object so the same lambda instances are reused on every
 * recomposition. The settings icon takes its content description from the same string resource
 * that `MemoryScreenLambdas` uses for its settings icon.
 */
package com.ai.assistance.operit.ui.features.memory.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ai.assistance.operit.R

// Shared composable content for the memory app bar's search field and settings button.
internal object MemoryAppBarLambdas {
    internal val lambda1049272617: @Composable () -> Unit = {
        Icon(Icons.Default.Settings, contentDescription = stringResource(R.string.memory_search_settings_title))
    }
    /**
     * Uses `bodySmall` typography so the `memory_search_hint2` hint stays compact inside the
     * search field.
     */
    internal val lambda1678599922: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.memory_search_hint2),
            style = MaterialTheme.typography.bodySmall
        )
    }
    /**
     * At 18.dp this icon is slightly larger than the 16.dp clear icon below, and its content
     * description is a fixed string rather than a string resource.
     */
    internal val lambda1928701201: @Composable () -> Unit = {
        Icon(
            Icons.Default.Search,
            contentDescription = "Search Icon",
            modifier = Modifier.size(18.dp)
        )
    }
    internal val lambda75759895: @Composable () -> Unit = {
        Icon(
            Icons.Default.Clear,
            contentDescription = "Clear Search",
            modifier = Modifier.size(16.dp)
        )
    }
}
