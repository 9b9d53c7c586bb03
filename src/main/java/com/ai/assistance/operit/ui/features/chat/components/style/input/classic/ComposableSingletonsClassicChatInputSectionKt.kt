/*
 * Holds one shared composable lambda that draws the fullscreen icon for the chat input section,
 * tinted with the theme's onSurfaceVariant color.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.classic

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

object ComposableSingletonsClassicChatInputSectionKt {

    /**
     * The accessibility label is a fixed English literal rather than a string resource.
     */
    internal var lambda_1: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Fullscreen,
            contentDescription = "Fullscreen input",
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
