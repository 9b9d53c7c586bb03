/*
 * Composable icon for the avatar preview toggle that reads the shared collapsed flag to pick both
 * the glyph and its content description.
 */
package com.ai.assistance.operit.ui.features.assistant.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

import com.ai.assistance.operit.R

class AvatarPreviewToggleIcon(
    private val isAvatarPreviewCollapsedState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // Collapsed shows ExpandMore with the expand label, and expanded shows ExpandLess with the
        // collapse label; reading the state here recomposes the icon whenever the flag changes.
        Icon(
            if (isAvatarPreviewCollapsedState.value) Icons.Default.ExpandMore
            else Icons.Default.ExpandLess,
            stringResource(
                if (isAvatarPreviewCollapsedState.value) R.string.model_config_expand
                else R.string.model_config_collapse
            )
        )
    }
}
