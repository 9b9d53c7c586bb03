/*
 * Holds one composable lambda rendering the outlined info icon at 16dp, labelled with the details
 * string, tinted onSurfaceVariant at reduced opacity.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.classic

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R

internal object ComposableSingletonsClassicChatSettingsBarKt14 {

    /**
     * The tint is read from MaterialTheme at composition, so switching between light and dark
     * schemes recolors the icon without changing this lambda.
     */
    internal var lambda_21: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Info,
            contentDescription = stringResource(R.string.details),
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f)
        )
    }
}
