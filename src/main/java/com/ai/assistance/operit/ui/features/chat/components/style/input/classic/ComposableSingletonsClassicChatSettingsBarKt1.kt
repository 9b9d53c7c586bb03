/*
 * Holds one composable lambda that shows a 20dp rounded link icon in the theme's primary color,
 * labelled with the memory-attachment-active string, as the content of an animated visibility
 * block.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.classic

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Link
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R

internal object ComposableSingletonsClassicChatSettingsBarKt1 {

    /**
     * The AnimatedVisibilityScope receiver means this can only be passed where such a scope is
     * supplied, such as AnimatedVisibility content; the body itself uses no members of that scope.
     */
    internal var lambda_1: @Composable AnimatedVisibilityScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Link,
            contentDescription = stringResource(R.string.memory_attachment_active),
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.primary
        )
    }
}
