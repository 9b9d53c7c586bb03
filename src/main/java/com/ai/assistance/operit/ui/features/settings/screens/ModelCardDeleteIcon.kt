/*
 * Draws an 18 dp delete icon whose tint shows whether deletion is currently allowed.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R

@Composable
internal fun ModelCardDeleteIcon(canDelete: Boolean) {
    Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = stringResource(R.string.mnn_delete_model),
            modifier = Modifier.size(18.dp),
            tint =
                    if (canDelete) {
                        // Allowed: the theme's error color marks the action as destructive.
                        MaterialTheme.colorScheme.error
                    } else {
                        // Not allowed: the surface content color at 0.38 alpha gives a greyed-out
                        // look, while the content description still announces the action.
                        MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
                    }
    )
}
