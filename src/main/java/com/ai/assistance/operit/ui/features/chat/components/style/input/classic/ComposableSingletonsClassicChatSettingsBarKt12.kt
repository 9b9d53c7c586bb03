/*
 * Holds one composable lambda that shows a 20dp rounded psychology icon in the primary color,
 * labelled with the thinking-mode-active string, inside an animated visibility block.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.classic

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Psychology
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R

internal object ComposableSingletonsClassicChatSettingsBarKt12 {

    /**
     * Needs an AnimatedVisibilityScope receiver, so it is only usable as animated visibility
     * content; the icon's size, label and color stay fixed regardless of animation state.
     */
    internal var lambda_2: @Composable AnimatedVisibilityScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Psychology,
            contentDescription = stringResource(R.string.thinking_mode_active),
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.primary
        )
    }
}
