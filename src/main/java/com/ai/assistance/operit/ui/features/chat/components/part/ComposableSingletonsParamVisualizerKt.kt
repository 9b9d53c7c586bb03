/*
 * Keeps one shared copy icon for the parameter view: a 16 dp content-copy icon tinted with the
 * theme's primary color at 0.6 alpha.
 */
package com.ai.assistance.operit.ui.features.chat.components.part

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The lambda takes no parameters and reads MaterialTheme each time it composes, so the tint
 * follows the current theme.
 */
internal object `ComposableSingletons$ParamVisualizerKt` {

    // Copy icon for a parameter value
    internal val `lambda$1463483957`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ContentCopy,
            contentDescription = "Copy value",
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.primary.copy(alpha = 0.6f)
        )
    }
}
